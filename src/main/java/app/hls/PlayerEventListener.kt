/*
 * Turns VLC media player events into Compose state updates and callbacks for an HLS player. Every
 * handler first checks stopwatch.active, so events that arrive after CMPlayerDisposable clears it
 * do nothing. The handlers report progress, duration, buffering and pause state. timeChanged also
 * stores the current time. When stopwatch.paused is set and no quality is pinned, timeChanged also
 * picks a variant from the downloader's bandwidth estimate from time to time. When playback
 * finishes, a restart is handed to the player's own thread, where it either rebuilds the segment
 * media or rewinds to the start.
 */
package app.hls

import androidx.compose.runtime.MutableState
import app.player.PlayerEvent
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter

class PlayerEventListener internal constructor(
    private val stopwatch: Stopwatch,
    private val onProgress: (Float) -> Unit,
    private val segmentCache: SegmentCache,
    private val volume: Float,
    private val onRestart: () -> Unit,
    private val hlsParserState: MutableState<PlaylistDownloader?>,
    private val shouldPlay: MutableState<Boolean>,
    private val callbackMediaState: MutableState<SegmentMedia?>,
    private val onBufferingChanged: (Boolean) -> Unit,
    private val onPausedChanged: (Boolean) -> Unit,
    private val onBufferedProgress: (Float) -> Unit,
    private val durationSeconds: MutableState<Int>,
    private val onDuration: (Float) -> Unit,
    private val ignoreProgress: Boolean,
    private val pinnedQuality: QualityOption?,
    private val currentTimeState: MutableState<Long>,
    private val lastQualityCheck: MutableState<Long>,
    private val currentUrl: MutableState<String?>,
    private val qualityState: MutableState<QualityOption?>,
    private val onError: (PlayerEvent) -> Unit,
) : MediaPlayerEventAdapter() {
    override fun finished(mediaPlayer: MediaPlayer) {
        if (!stopwatch.active) return
        onProgress(0f)
        // The restart goes through submit rather than running inside the callback, because vlcj
        // does not allow calling back into the player from its native event thread.
        mediaPlayer.submit {
            restartPlayback(
                stopwatch = stopwatch,
                player = mediaPlayer,
                cache = segmentCache,
                volume = volume,
                onRestart = onRestart,
                hlsParserState = hlsParserState,
                shouldPlay = shouldPlay,
                callbackMediaState = callbackMediaState
            )
        }
    }

    override fun playing(mediaPlayer: MediaPlayer?) {
        if (!stopwatch.active) return
        onBufferingChanged(false)
        onPausedChanged(false)
        if (stopwatch.paused) {
            stopwatch.start()
        }
    }

    override fun paused(mediaPlayer: MediaPlayer?) {
        if (!stopwatch.active) return
        onPausedChanged(true)
        if (stopwatch.paused) {
            stopwatch.stop()
        }
    }

    override fun buffering(mediaPlayer: MediaPlayer?, newCache: Float) {
        if (!stopwatch.active) return
        // A null player or status gives false here, so buffering is reported only when the cache
        // is below 100 and the player is known not to be playing.
        val isBuffering = newCache < 100f && mediaPlayer?.status()?.isPlaying == false
        onBufferingChanged(isBuffering)
        // Buffered seconds are the cache percentage scaled to the duration and clamped, e.g. 40 of
        // 300 s gives 120 s. This is skipped while the duration is still 0.
        if (durationSeconds.value > 0) {
            onBufferedProgress(
                ((newCache / 100f) * durationSeconds.value)
                    .coerceIn(0f, durationSeconds.value.toFloat())
            )
        }
    }

    override fun lengthChanged(mediaPlayer: MediaPlayer?, newLength: Long) {
        if (!stopwatch.active) return
        if (!stopwatch.paused) {
            // Milliseconds are cut to whole seconds, e.g. 90500 ms becomes 90. The duration
            // changes only while stopwatch.paused is false.
            durationSeconds.value = (newLength / 1000L).toInt()
            onDuration(durationSeconds.value.toFloat())
        }
    }

    override fun timeChanged(mediaPlayer: MediaPlayer?, newTime: Long) {
        if (!stopwatch.active) return
        if (!ignoreProgress) {
            // With stopwatch.paused set and a positive rate, progress comes from the stopwatch,
            // not the player clock, and is capped at rate seconds. For example, 125400 ms elapsed
            // with rate 120 reports 120.
            if (stopwatch.paused && stopwatch.rate > 0) {
                val ms = (stopwatch.elapsedMs() / 1000.0).toInt()
                onProgress(ms.coerceIn(0, stopwatch.rate).toFloat())
            } else {
                onProgress((newTime / 1000L).toFloat())
            }
        }
        // The raw time is stored even when ignoreProgress suppresses progress reports.
        currentTimeState.value = newTime

        if (stopwatch.paused && pinnedQuality == null) {
            val parser = hlsParserState.value
            val now = System.currentTimeMillis()
            // Quality is checked only with more than one variant and at most once every 8000 ms.
            // The timestamp is set before the estimate is read, so a zero estimate also waits a
            // full interval.
            if (parser != null && parser.variants.size > 1 && now - lastQualityCheck.value > 8000) {
                lastQualityCheck.value = now
                val bw = parser.getBandwidthEstimate()
                if (bw > 0) {
                    val cap = RenderTierSelector.tier.maxHeight()
                    // Variants taller than the render tier's maxHeight are dropped. A resolution
                    // that cannot be parsed counts as 0 and is kept.
                    val candidates = parser.variants.filter {
                        (RenderTierSelector.parseResolution(it.resolution) ?: 0) <= cap
                    }
                    // If no variant fits the cap, the lowest-bandwidth variant is used alone.
                    val tier = candidates.ifEmpty { parser.variants.minByOrNull { it.bandwidth }?.let(::listOf) ?: emptyList() }
                    // This takes the highest variant within 90 percent of the estimate, else the
                    // lowest. For example, an estimate of 5000000 sets a limit of 4500000, so
                    // variants at 1200000, 3000000 and 6000000 give 3000000.
                    val best = tier.filter { it.bandwidth.toDouble() <= bw * 0.9 }
                        .maxByOrNull { it.bandwidth }
                        ?: tier.minByOrNull { it.bandwidth }
                    // qualityState is written only when the choice differs from the URL now
                    // playing, so repeated checks on the same stream leave it unchanged.
                    if (best != null && best.url != currentUrl.value) {
                        qualityState.value = best
                    }
                }
            }
        }
    }

    override fun error(mediaPlayer: MediaPlayer?) {
        if (!stopwatch.active) return
        onError(PlayerEvent.Error("VLC playback error"))
    }

    private fun restartPlayback(
        stopwatch: Stopwatch,
        player: MediaPlayer,
        cache: SegmentCache,
        volume: Float,
        onRestart: () -> Unit,
        hlsParserState: MutableState<PlaylistDownloader?>,
        shouldPlay: MutableState<Boolean>,
        callbackMediaState: MutableState<SegmentMedia?>
    ) {
        if (!stopwatch.active) return  // already disposed
        try {
            val parser = hlsParserState.value
            // With stopwatch.paused set and a parser present, replay builds a new SegmentMedia
            // over a cleared cache. Otherwise the current media is rewound to position 0.
            if (stopwatch.paused && parser != null) {
                if (shouldPlay.value) {
                    stopwatch.reset()
                    player.controls().stop()
                    cache.clear()
                    callbackMediaState.value?.release()
                    val media = SegmentMedia(parser, cache)
                    callbackMediaState.value = media
                    // The volume fraction is scaled to VLC's 0 to 100 range, e.g. 0.75 becomes 75.
                    player.audio().setVolume((volume * 100).toInt())
                    player.media().play(media)
                } else {
                    player.controls().pause()
                }
            } else {
                if (shouldPlay.value) {
                    player.controls().setPosition(0f)
                    player.controls().play()
                } else {
                    player.controls().pause()
                }
            }
            // onRestart runs after either branch, but it is skipped if any earlier step throws,
            // because the catch swallows the exception.
            onRestart()
        } catch (_: Exception) {
        }
    }
}
