/*
 * Holds one composable lambda that draws a 24 dp white auto-mirrored back arrow through drawIcon;
 * the lambda is created once with the object and handed out by getLambda.
 */
package app.instructor

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.icon.drawIcon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.ui.graphics.Color

object InstructorScreenSingletons {
    /**
     * Only getLambda reads this lambda, and no shown code reassigns it.
     */
    private var lambda: @Composable () -> Unit = @Composable {
        drawIcon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    fun getLambda(): @Composable () -> Unit {
        return lambda
    }
}
