package app.videoviewer

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import app.player.PlayerStateFactory
import app.player.model.PlayerConfig
import app.player.sessionWatermark
import app.player.model.PlayerMenu
import app.videoplayer.ui.videoPlayer
import com.selvario.models.DrmConfig
import com.selvario.models.ScreenType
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

/** [formatDuration] of a length in seconds. */
fun formatDuration(seconds: Int): String = formatDuration(seconds * 1000L)

/**
 * A lesson video through the player stack: app.videoplayer.ui.videoPlayer over a [BottomSheet]
 * (VLC frames, the controls and their sheets); [url] may be relative to the server (see
 * [absoluteMediaUrl]). [onProgress] gets the position and duration in ms while it plays;
 * playback starts at [startMs]; an encrypted HLS video plays with its key in [drmConfig]; the seek
 * bar marks [chapters]; the signed-in user's watermark moves over the video.
 */
@Composable
fun LessonPlayer(
    url: String,
    startMs: Long,
    onProgress: (Long, Long) -> Unit,
    modifier: Modifier = Modifier,
    seeks: kotlinx.coroutines.flow.Flow<Long> = kotlinx.coroutines.flow.emptyFlow(),
    drmConfig: DrmConfig? = null,
    chapters: List<com.selvario.models.Chapter>? = null,
) {
    val sheet = remember(url) {
        val params = VideoViewerParams(ScreenType.WITH_WATERMARK, MediaItem(absoluteMediaUrl(url), drmConfig), watermarkConfig = sessionWatermark())
        PlayerStateFactory.createState(params, PlayerConfig()).also { if (startMs > 0) it.setPendingProgress(startMs / 1000f) }
    }
    var menu by remember { mutableStateOf(PlayerMenu.NONE) }
    var optionsSheet by remember { mutableStateOf(false) }
    LaunchedEffect(sheet) {
        snapshotFlow { sheet.currentTime to sheet.totalTime }.collect { (position, duration) ->
            if (duration > 0f) onProgress((position * 1000).toLong(), (duration * 1000).toLong())
        }
    }
    LaunchedEffect(sheet) { seeks.collect { sheet.seekTo(it / 1000f) } }
    videoPlayer(
        modifier = modifier.fillMaxWidth().aspectRatio(16f / 9f),
        playerHost = sheet,
        playerConfig = remember(sheet, chapters) { sheet.config.copy(chapters = chapters) },
        isInLandscape = false,
        activeOption = menu,
        activeOptionCallBack = { menu = it },
        showOptionsSheet = optionsSheet,
        onShowOptionsSheet = { optionsSheet = it },
    )
}
