/*
 * Supplies fixed composable pieces of the profile screen: a centered title bar with no back
 * handler, a calls menu entry without a divider that opens the history screen, and the screen
 * itself.
 */
package app.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.runtime.Composable
import app.calls.ui.ScreenNavigator
import fI.CenterAlignedAppBar

object ProfileScreenSingletons {
    @Composable
    fun drawProfileTitle() {
        CenterAlignedAppBar("Profile", onBack = null)
    }

    @Composable
    fun showCallsButton() {
        ProfileMenuItem(
            icon = Icons.Rounded.Call,
            title = "My calls",
            showDivider = false,
            onClick = { ScreenNavigator.showHistory() }
        )
    }

    @Composable
    fun drawProfile() {
        // The package-level screen, not this member.
        ProfileScreen()
    }
}
