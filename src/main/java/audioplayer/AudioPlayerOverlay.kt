package audioplayer

import androidx.compose.runtime.Composable
import app.audio.ui.AudioHost

/**
 * The audio overlay App.kt puts around the home shell: the mini player, media keys and lesson
 * audio requests, shown while the home (signed-in) part of the app is visible.
 */
@Composable
fun AudioPlayerOverlay(
    isHomeVisible: Boolean,
    currentRoute: String?,
    onOpenPlayer: () -> Unit,
    onOpenAudioBook: (String, String) -> Unit,
    onOpenCourse: (String) -> Unit,
    content: @Composable () -> Unit,
) {
    AudioHost(isHomeVisible, currentRoute, onOpenPlayer, onOpenAudioBook, onOpenCourse, content)
}
