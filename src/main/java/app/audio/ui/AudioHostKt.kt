/*
 * Wraps the app's content with audio playback when the user is signed in. It collects the play
 * queue and audio configuration flows, restores saved playback, and routes lesson open requests
 * through AudioItemCollector. It overlays a mini player, a self-hiding message and an audio play
 * card along the bottom. While playback is active, media keys drive the shared player controls.
 */
package app.audio.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.audio.AudioBookRepository
import com.selvario.audio.AudioCatalog
import com.selvario.audio.AudioConfig
import com.selvario.audio.AudioFavourites
import com.selvario.audio.AudioPlay
import com.selvario.audio.PlayQueue
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

// Routes on which the mini player stays hidden.
private val routeNames = listOf("AudioNowPlaying", "ReelsRoute", "DynamicTest", "SubjectiveTest", "Zoom", "Payment", "Esewa", "PdfAnnotation", "FullPhoto")

@Composable
fun AudioHost(signedIn: Boolean, currentRoute: String?, openPlayer: () -> Unit, openBook: (String, String) -> Unit, openCourse: (String) -> Unit, content: @Composable () -> Unit) {
    val favourites = koinInject<AudioFavourites>()
    val bookRepository = koinInject<AudioBookRepository>()
    // Holds the previous signedIn value across recompositions; it starts false so a first
    // composition while signed out clears nothing.
    val wasSignedIn = remember { mutableStateOf(false) }
    // Signing out stops playback and clears the stored audio data.
    LaunchedEffect(signedIn) {
        // Cleanup runs only on a true-to-false change: signedIn going true then false stops and
        // clears, while false then false does nothing.
        if (isHostActive(wasSignedIn) && !signedIn) {
            favourites.stop()
            bookRepository.clear()
        }
        // Updated after the check so the next run compares against this value.
        setHostActive(wasSignedIn, signedIn)
    }
    // When signed out, nothing below runs, so no flows are collected, no key handler is installed
    // and no player is drawn.
    if (!signedIn) {
        content()
        return
    }
    val playQueue = favourites.queue.collectAsStateWithLifecycle()
    val audioConfig = bookRepository.config.collectAsStateWithLifecycle()
    // Controls are rebuilt only if a different favourites or repository instance is injected.
    val controls = remember(favourites, bookRepository) { createAudioControls(favourites, bookRepository) }
    val currentRandomAudio = remember { mutableStateOf<AudioPlay?>(null) }
    val fullBookAccessMessage = remember { mutableStateOf<String?>(null) }
    // Runs each time the signed-in branch enters composition; the refresh finishes before restore
    // in the same coroutine.
    LaunchedEffect(Unit) {
        bookRepository.refresh(true)
        favourites.restore()
    }
    // Used as the effect key, so the effect below reruns whenever the configuration value changes;
    // a null configuration does nothing.
    val configuredAudioBook = getAudioConfig(audioConfig)
    androidx.compose.runtime.LaunchedEffect(configuredAudioBook) {
        getAudioConfig(audioConfig)?.let { book ->
            if (book.enabled) {
                favourites.configure(book.baseUrl, book.authToken)
            } else {
                // A disabled configuration stops playback only when the queue is active.
                if (getAudioState(playQueue).isActive) {
                    favourites.stop()
                }
            }
        }
    }
    // Collection lasts while this signed-in branch stays composed, and requests are handled one at
    // a time because each emit suspends until it finishes.
    LaunchedEffect(Unit) {
        AudioCatalog.openRequests.collect(
            AudioItemCollector(bookRepository, favourites, openBook, currentRandomAudio, fullBookAccessMessage)
        )
    }
    // The message hides itself after a few seconds.
    LaunchedEffect(getErrorMessage(fullBookAccessMessage)) {
        // Keyed on the message, so a new message restarts the 3500 ms timer; clearing it to null
        // reruns the effect, which then does nothing.
        if (getErrorMessage(fullBookAccessMessage) != null) {
            delay(3500)
            setErrorMessage(fullBookAccessMessage, null)
        }
    }
    // The route is matched by substring, so "Zoom/123" hides the player because it contains
    // "Zoom"; a null route or a visible full player also hides it.
    val playerOpen = (!PlayerState.visibleState.value && currentRoute != null && routeNames.none { currentRoute.contains(it) })
    // Keyboard and media keys control the player while it is active.
    Box(Modifier.fillMaxSize().onPreviewKeyEvent { event ->
        if (event.type == KeyEventType.KeyDown && getAudioState(playQueue).isActive) {
            // Only key-down events while the queue is active are handled; unmatched keys return
            // false so other handlers still receive them.
            when (event.key) {
                Key.MediaPlayPause, Key.MediaPause, Key.MediaPlay -> controls.toggleAction()
                Key.MediaNext -> controls.nextAction()
                Key.MediaPrevious -> controls.previousAction()
                Key.MediaFastForward -> controls.skipForwardAction()
                Key.MediaRewind -> controls.skipBackAction()
                else -> return@onPreviewKeyEvent false
            }
            // Returning true consumes the matched media key.
            return@onPreviewKeyEvent true
        }
        return@onPreviewKeyEvent false
    }) {
        content()
        // The same inset lifts the mini player by 8 dp and the message by 90 dp, so the message
        // sits above the player.
        val bottomInset = PlayerState.positionState.value
        AnimatedVisibility(
            visible = getAudioState(playQueue).isActive && playerOpen,
            modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding()
                .padding(start = 10.dp, end = 10.dp, bottom = bottomInset + 8.dp),
            enter = slideInVertically(spring(dampingRatio = 0.82f)) { it } + fadeIn(),
            exit = slideOutVertically { it } + fadeOut(),
        ) {
            audioPlayerContent(favourites, playQueue, controls, openPlayer)
        }
        getErrorMessage(fullBookAccessMessage)?.let { message ->
            Text(
                text = message,
                modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding()
                    .padding(start = 24.dp, end = 24.dp, bottom = bottomInset + 90.dp)
                    .clip(CircleShape)
                    .background(AudioColors.snackbarBackground)
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                color = AudioColors.snackbarText,
                fontSize = 13.sp,
            )
        }
    }
    // The queue's play takes precedence over one set by the collector; either one shows the card.
    val alt = (getAudioState(playQueue).play) ?: (getCurrentPlay(currentRandomAudio))
    alt?.let { randomAudio ->
        AudioPlayCard(randomAudio, { course ->
            favourites.dismiss()
            setCurrentPlay(currentRandomAudio, null)
            openCourse(course)
        }, {
            favourites.dismiss()
            // Both card actions dismiss and clear the collector's play, so the card disappears;
            // the course action also navigates.
            setCurrentPlay(currentRandomAudio, null)
        })
    }
}

@Composable
private fun audioPlayerContent(favourites: AudioFavourites, playQueue: State<PlayQueue>, controls: PlayerControls, openPlayer: () -> Unit) {
    // Caps the mini player at 440 dp wide.
    MiniPlayer(getAudioState(playQueue), favourites.progress, controls, openPlayer, Modifier.widthIn(max = 440.dp))
}

/**
 * These helpers only read or write state.value; reads made during composition make the host
 * recompose when the value changes.
 */
private fun isHostActive(state: State<Boolean>): Boolean = state.value

private fun setHostActive(state: MutableState<Boolean>, new: Boolean) {
    state.value = new
}

private fun getAudioConfig(state: State<AudioConfig?>): AudioConfig? = state.value

private fun getAudioState(state: State<PlayQueue>): PlayQueue = state.value

private fun getCurrentPlay(state: State<AudioPlay?>): AudioPlay? = state.value

private fun setCurrentPlay(state: MutableState<AudioPlay?>, new: AudioPlay?) {
    state.value = new
}

private fun setErrorMessage(state: MutableState<String?>, new: String?) {
    state.value = new
}

private fun getErrorMessage(state: State<String?>): String? = state.value
