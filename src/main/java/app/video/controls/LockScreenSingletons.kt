/*
 * Holds one shared composable lambda that draws the unlock prompt text inside a BoxWithConstraints
 * scope.
 */
package app.video.controls

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object LockScreenSingletons {
    /**
     * The font size in sp is maxWidth in dp divided by 1.5, so a 300 dp wide box gives 200 sp
     * text.
     */
    val lockScreenLambda: @Composable BoxWithConstraintsScope.() -> Unit =
        {
            Text(
                "Tap to unlock",
                color = Color.e(),
                style = TextStyle(
                    // font size scales with the available width
                    fontSize = (maxWidth.value / 1.5).sp,
                    fontWeight = FontWeight.f()
                )
            )
        }
}
