/*
 * Plays a reel's video by creating one player per media URL and pushing each Compose parameter
 * into it through its own keyed effect. Player events reach the caller through a callback that
 * stays current without rebuilding the player. The latest frame is drawn onto a Canvas. A
 * remembered listener also prefetches the URLs of loaded reels through a cache.
 */
package app.reels

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun ReelVideoSurface(
    media: ReelMedia,
    mode: PlaybackState,
    speed: Float,
    muted: Boolean,
    loop: Boolean,
    seek: ReelSeek?,
    onEvent: (PlayerEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Lets the player's callback reach the newest onEvent without recreating the player.
    val currentOnEvent = rememberUpdatedState(onEvent)
    // Runs warmUp only once, when this composable first enters composition.
    remember { VlcFactory.warmUp(); true }

    // A new player is built only when the URL changes.
    val player = remember(media.url) {
        VideoPlayer(media.url) { event -> currentOnEvent.value(event) }
    }

    DisposableEffect(player) {
        // Releases the old player when the URL changes or the composable leaves composition.
        onDispose { player.dispose() }
    }

    // Each setting effect reruns when its value changes or a new player is created.
    LaunchedEffect(player, mode) { player.setState(mode) }
    LaunchedEffect(player, speed) { player.setRate2(speed) }
    LaunchedEffect(player, muted) { player.setMuted(muted) }
    LaunchedEffect(player, loop) { player.setAutoStart(loop) }
    // Keyed on the seek's id only, so a new seek with the same id but a different position does not
    // seek again.
    LaunchedEffect(player, seek?.id) {
        seek?.let { player.seekTo(it.positionMs) }
    }

    // Polls playback progress every 100 ms while playing
    LaunchedEffect(player, mode) {
        // Restarting on each mode change cancels this loop once playback leaves PLAYING.
        if (mode != PlaybackState.PLAYING) return@LaunchedEffect
        while (isActive) {
            player.reportProgress()
            delay(100L)
        }
    }

    Canvas(modifier = modifier) {
        val frame = player.frame ?: return@Canvas
        // Stretches the whole frame to the canvas size without keeping its aspect ratio.
        drawImage(
            image = frame,
            srcOffset = IntOffset.Zero,
            srcSize = IntSize(frame.width, frame.height),
            dstOffset = IntOffset.Zero,
            dstSize = IntSize(size.width.toInt(), size.height.toInt()),
            filterQuality = FilterQuality.Medium,
        )
    }
}

@Composable
fun rememberReelPreloader(): ReelsListener {
    return remember {
        object : ReelsListener {
            override fun hasMore(): Boolean = true
            override fun onReelsLoaded(reels: List<ReelMedia>) {
                // Nothing is prefetched when the cache instance is null.
                ReelCache.instance()?.prefetch(reels.map { it.url })
            }
        }
    }
}
