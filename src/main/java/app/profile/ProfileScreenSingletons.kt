package app.profile

import androidx.compose.runtime.Composable
import app.calls.ui.ScreenNavigator
import app.header.text

object ProfileScreenSingletons {
    @Composable
    fun drawProfileTitle() {
        text("Profile", action = null)
    }

    @Composable
    fun showCallsButton() {
        // Never highlighted; tapping goes straight to the calls screen.
        drawDeviceStatus(
            iconPainter = N.p_2.a(K.a.b.a),
            title = "My calls",
            isHighlighted = false,
            onClick = { ScreenNavigator.openCalls() }
        )
    }

    @Composable
    fun drawProfile() {
        // The qualified name calls the package-level function, not this member, avoiding
        // self-recursion.
        app.profile.drawProfile()
    }
}
