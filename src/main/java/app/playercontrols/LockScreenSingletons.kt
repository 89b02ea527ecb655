/*
 * Holds one shared composable lambda for the lock overlay, so every composition reuses the same
 * instance.
 */
package app.playercontrols

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Singleton instances to avoid recreating objects on every composition
 */
object LockScreenSingletons {
    /**
     * Font size grows with the box width: a 300 dp wide box gives 300 / 1.5 = 200 sp text.
     */
    val lockScreenContent: @Composable BoxWithConstraintsScope.() -> Unit = {
        val fontSize = (maxWidth.value / 1.5).sp
        Text(
            text = "Tap to unlock",
            color = Color.White,
            style = TextStyle(fontSize = fontSize, fontWeight = FontWeight.Bold)
        )
    }
}
