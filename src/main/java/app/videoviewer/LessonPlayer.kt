package app.videoviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.reels.PlaybackState
import app.reels.PlayerEvent
import app.reels.ReelMedia
import app.reels.ReelSeek
import app.reels.ReelVideoSurface
import network.apiBaseUrl

/**
 * The address the player opens for [url]: the server sends media paths relative to its API base
 * (network.apiBaseUrl()); full addresses and file URIs stay as they are.
 */
fun absoluteMediaUrl(url: String): String =
    if (Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:").containsMatchIn(url)) url
    else apiBaseUrl().trimEnd('/') + "/" + url.trimStart('/')

/** "m:ss", or "h:mm:ss" from an hour on. */
fun formatDuration(ms: Long): String {
    val total = (ms / 1000).coerceAtLeast(0)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

/**
 * A lesson video through the system VLC (the reels' surface), with play/pause and a seek bar;
 * [url] may be relative to the server (see [absoluteMediaUrl]).
 * [onProgress] gets the position and duration while it plays; playback starts at [startMs].
 */
@Composable
fun LessonPlayer(
    url: String,
    startMs: Long,
    onProgress: (Long, Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    var playing by remember(url) { mutableStateOf(true) }
    var buffering by remember(url) { mutableStateOf(true) }
    var position by remember(url) { mutableLongStateOf(0L) }
    var duration by remember(url) { mutableLongStateOf(0L) }
    var error by remember(url) { mutableStateOf<String?>(null) }
    var scrub by remember(url) { mutableStateOf<Float?>(null) }
    var seekId by remember(url) { mutableIntStateOf(if (startMs > 0) 1 else 0) }
    var seek by remember(url) { mutableStateOf(if (startMs > 0) ReelSeek(1, startMs) else null) }
    val media = remember(url) { ReelMedia(url = absoluteMediaUrl(url), width = 16, height = 9, durationMs = 0L) }

    Column(modifier.background(Color.Black)) {
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f), contentAlignment = Alignment.Center) {
            ReelVideoSurface(
                media = media,
                mode = if (playing) PlaybackState.PLAYING else PlaybackState.PAUSED,
                speed = 1f,
                muted = false,
                loop = false,
                seek = seek,
                onEvent = { event ->
                    when (event) {
                        is PlayerEvent.Progress -> {
                            position = event.positionMs
                            duration = event.durationMs
                            buffering = false
                            onProgress(event.positionMs, event.durationMs)
                        }
                        is PlayerEvent.Buffering -> buffering = event.on
                        PlayerEvent.FirstFrame -> buffering = false
                        PlayerEvent.Ended -> playing = false
                        is PlayerEvent.Error -> { error = event.message; buffering = false }
                        else -> Unit
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
            when {
                error != null -> Text(error.orEmpty(), color = Color.White, modifier = Modifier.padding(16.dp))
                buffering && playing -> CircularProgressIndicator(color = Color.White)
            }
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { playing = !playing }) {
                Icon(
                    if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (playing) "Pause" else "Play",
                    tint = Color.White,
                )
            }
            Text(formatDuration(position), color = Color.White, style = MaterialTheme.typography.labelSmall)
            Slider(
                value = scrub ?: if (duration > 0) position.toFloat() / duration else 0f,
                onValueChange = { scrub = it },
                onValueChangeFinished = {
                    val target = ((scrub ?: 0f) * duration).toLong()
                    scrub = null
                    seekId += 1
                    seek = ReelSeek(seekId, target)
                },
                enabled = duration > 0,
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            )
            Text(formatDuration(duration), color = Color.White, style = MaterialTheme.typography.labelSmall)
        }
    }
}
