/*
 * Composable helpers that create a recorder or player once per composition and release it through
 * a disposable effect when it leaves. The player is given a callback that opens URLs with the
 * platform URI handler.
 */
package app.media

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler

@Composable
fun rememberVoiceRecorder(): VoiceRecorder {
    val voiceRecorder = remember { VoiceRecorder() }
    // Keyed on Unit, so the effect is set up once and cancels the recorder only when leaving
    // composition.
    DisposableEffect(Unit) {
        RecorderDisposable(voiceRecorder)
    }
    return voiceRecorder
}

@Composable
fun rememberVoicePlayer(): VoicePlayer {
    val localUriShape = LocalUriHandler.current
    // remember keeps the URI handler captured on first composition for the player's whole life.
    val voicePlayer = remember {
        VlcPlayer(
            { url ->
                // Failures to open the URI are ignored.
                runCatching {
                    localUriShape.openUri(url)
                }
                Unit
            }
        )
    }
    DisposableEffect(Unit) {
        PlayerDisposable(voicePlayer)
    }
    return voicePlayer
}
