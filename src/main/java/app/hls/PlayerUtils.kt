/*
 * Gives the player its desktop behaviour: platform checks always see Desktop, and orientation
 * handling shows its content unchanged.
 */
package app.hls

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.player.model.PlatformType

val overlayColor: Color
    get() = Color(0xFF343434)

fun currentPlatform(): PlatformType = PlatformType.Desktop

@Composable
fun LandscapeOrientation(enableFullEdgeToEdge: Boolean, isLandscape: Boolean, content: @Composable () -> Unit) {
    // There is no screen orientation to manage here; the content is shown as is.
    content()
}

fun formatTime(time: Float): String {
    if (time <= 0) return "00:00"
    // For example, 3725.9 seconds gives 1 hour, 2 minutes and 5 seconds, so "01:02:05"; anything
    // under an hour omits the hours field.
    val hours = (time / 3600).toInt()
    val minutes = ((time % 3600) / 60).toInt()
    val seconds = (time % 60).toInt()
    return if (hours > 0) {
        "%02d:%02d:%02d".format(hours, minutes, seconds)
    } else {
        "%02d:%02d".format(minutes, seconds)
    }
}
