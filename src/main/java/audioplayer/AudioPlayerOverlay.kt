package audioplayer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.audio.ui.AudioHost
import com.selvario.session.UserSession
import org.koin.compose.koinInject

/**
 * The audio overlay App.kt puts around the home shell: the mini player, media keys and lesson
 * audio requests, for as long as the user is signed in: leaving the home screen for another screen
 * keeps the audio going; log-out stops it.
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
    val session = koinInject<UserSession>()
    val signedIn = remember(isHomeVisible, currentRoute) { isHomeVisible || session.isLoggedIn() }
    AudioHost(signedIn, currentRoute, onOpenPlayer, onOpenAudioBook, onOpenCourse, content)
}
