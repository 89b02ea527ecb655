package com.selvario.audio

import app.player2.DecryptionKey
import app.player2.SegmentCache
import app.player2.SegmentPlaylist
import app.player2.SegmentedMediaSource
import app.player2.VlcDiscovery
import java.util.Base64
import javax.swing.SwingUtilities
import javax.swing.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter

/**
 * Audio backend built on a vlcj [MediaPlayer]. Direct sources are played by
 * VLC straight from their URL; HLS sources are fetched client-side and fed to
 * VLC through a [SegmentedMediaSource].
 *
 * Thread model:
 *  - vlcj dispatches media-player events on its own threads, so
 *    [MediaPlayerEventAdapter] handlers hop to the EDT via [runOnEdt]
 *    before touching player/controller state.
 *  - The periodic progress tick is an EDT [javax.swing.Timer].
 */
class AudioPlayer : AudioSink {

    override var listener: PlaybackListener? = null

    /** True if the source should be driven through the segment pipeline (HLS). */
    private fun isPlaylistSource(source: MediaSource): Boolean {
        if (source.isHls) return true
        // Query and fragment are stripped, so "a.m3u8?t=1" still counts as a playlist.
        val path = source.url.substringBefore('?').substringBefore('#')
        return path.endsWith(".m3u8", ignoreCase = true)
    }

    // ── Shared MediaPlayer ────────────────────────────────────────────────
    private var mediaPlayerFactory: MediaPlayerFactory? = null
    private var mediaPlayer: MediaPlayer? = null

    private var currentItem: MediaSource? = null
    private var playRequested = false
    private var rate = 1f
    private var volume = 1f
    private var durationMs = 0L   // HLS: playlist duration; direct: from vlc length
    private var seeking = false
    private var pendingSeekMs = -1L

    // ── HLS fetch orchestration ───────────────────────────────────────────
    private val scope = CoroutineScope(SupervisorJob(null) + Dispatchers.IO)
    private var loadJob: Job? = null
    private var generation = 0   // invalidates stale async loads/fetches

    // ── Segment data source (HLS) ─────────────────────────────────────────
    private var hlsPlaylist: SegmentPlaylist? = null
    private var segmentSource: SegmentedMediaSource? = null
    /**
     * 24 × 1,048,576 = 25,165,824 bytes, at most 40 segments.
     */
    private val segmentCache = SegmentCache(maxSegments = 40, maxMemoryBytes = 24L * 1_048_576)

    // ── Progress tick (HLS only — direct reads position from vlc) ─────────
    private var usingHls = false
    /**
     * Simulated playback clock for the segment pipeline: it advances at the
     * playback rate, and only while actually rendering.
     */
    private var clockRunning = false
    private var positionMs = 0L
    private var clockStartNanos = 0L
    /**
     * Fires every 500 ms and stays silent during seeks and after completion.
     */
    private val progressTimer = Timer(500) {
        if (usingHls && currentItem != null && !seeking) {
            listener?.onProgress(currentPositionMs(), durationMs)
        }
    }

    // ── Event handlers (vlcj → EDT) ───────────────────────────────────────
    private val eventHandler = object : MediaPlayerEventAdapter() {
        override fun playing(mediaPlayer: MediaPlayer) {
            runOnEdt {
                runCatching {
                    this@AudioPlayer.mediaPlayer?.controls()?.setRate(rate)
                    this@AudioPlayer.mediaPlayer?.audio()?.setVolume((volume * 100).toInt())
                }
                if (!playRequested) {
                    // A user pause arrived while the player was starting.
                    runCatching { this@AudioPlayer.mediaPlayer?.controls()?.setPause(true) }
                } else {
                    if (usingHls) setClockRunning(true)
                    listener?.onStateChanged(true, false)
                }
            }
        }

        override fun paused(mediaPlayer: MediaPlayer) {
            runOnEdt {
                if (usingHls) setClockRunning(false)
                // A pause caused by a seek restart keeps the playing state, and the change is
                // reported only once.
                if (playRequested && !seeking) {
                    playRequested = false
                    listener?.onStateChanged(false, false)
                }
            }
        }

        override fun buffering(mediaPlayer: MediaPlayer, newCache: Float) {
            runOnEdt {
                // The HLS clock advances only while the cache is full, so buffering stalls do not
                // move the position.
                if (usingHls && playRequested) setClockRunning(newCache >= 100f)
                if (playRequested) listener?.onStateChanged(true, newCache < 100f)
            }
        }

        override fun lengthChanged(mediaPlayer: MediaPlayer, newLength: Long) {
            runOnEdt {
                // HLS keeps the playlist duration, and VLC's length applies to direct sources
                // only.
                if (!usingHls && newLength > 0) durationMs = newLength
            }
        }

        override fun timeChanged(mediaPlayer: MediaPlayer, newTime: Long) {
            runOnEdt {
                if (!usingHls && currentItem != null && !seeking) {
                    // Falls back to the item's own duration while VLC has not reported a length.
                    listener?.onProgress(newTime.coerceAtLeast(0),
                        if (durationMs > 0) durationMs else (currentItem?.durationMs ?: 0L))
                }
            }
        }

        override fun finished(mediaPlayer: MediaPlayer) {
            runOnEdt {
                if (!seeking) {
                    // Reusing seeking as a finished flag suppresses progress ticks and repeated
                    // completion. It stays set until the next start clears it.
                    seeking = true
                    setClockRunning(false)
                    listener?.onCompleted()
                }
            }
        }

        override fun error(mediaPlayer: MediaPlayer) {
            runOnEdt {
                playRequested = false
                setClockRunning(false)
                listener?.onError("This audio could not be played. Check your internet and try again.")
            }
        }
    }

    /** Run [block] on the EDT — immediately when already there, else queued. */
    private fun runOnEdt(block: () -> Unit) {
        // Running inline when already on the EDT keeps calls made from the EDT in order.
        if (SwingUtilities.isEventDispatchThread()) block()
        else SwingUtilities.invokeLater(block)
    }

    /** Restarts the segment pipeline at [positionMs] once seeking settles. */
    private val seekTimer = Timer(140) {
        val player = mediaPlayer
        val playlist = hlsPlaylist
        if (player != null && playlist != null && usingHls && currentItem != null && !seeking) {
            // Clears the flag without folding elapsed time, so positionMs stays exactly the seek
            // target.
            clockRunning = false
            if (!startSegments(player, playlist, positionMs)) {
                playRequested = false
                listener?.onError("This audio could not be played.")
            }
        }
    }.apply { isRepeats = false }

    /** Simulated HLS clock: the resume point plus wall time at the playback rate. */
    private fun currentPositionMs(): Long {
        // Example: positionMs 10000 with 4 s of wall time at rate 1.5 gives 16000.
        val elapsed = if (clockRunning) {
            ((System.nanoTime() - clockStartNanos) / 1_000_000.0 * rate).toLong()
        } else 0L
        // A duration of 0 means unknown, so the position is not capped above.
        val maxMs = if (durationMs > 0) durationMs else Long.MAX_VALUE
        return (positionMs + elapsed).coerceIn(0L, maxMs)
    }

    private fun setClockRunning(running: Boolean) {
        // Early return keeps a second start from resetting clockStartNanos and dropping elapsed
        // time. It also keeps a second stop from folding the same time in twice.
        if (running == clockRunning) return
        if (running) {
            clockStartNanos = System.nanoTime()
        } else {
            // Freeze by folding elapsed time into the resume point.
            positionMs = currentPositionMs()
        }
        clockRunning = running
    }

    // ── Player lifecycle ──────────────────────────────────────────────────

    private fun ensurePlayer(): MediaPlayer? {
        mediaPlayer?.let { return it }
        val options = arrayOf(
            "--no-video", "--quiet",
            "--intf=dummy",
            "--no-video-title-show",
            "--network-caching=1500",
            "--no-metadata-network-access"
        )
        val factory = VlcDiscovery.createFactory(*options) ?: return null
        val player = runCatching { factory.mediaPlayers().newMediaPlayer() }.getOrNull()
        if (player == null) {
            // Releases the factory when no player could be created, so a later call starts again
            // from scratch.
            runCatching { factory.release() }
            return null
        }
        // Registered once, because ensurePlayer returns the existing player early.
        player.events().addMediaPlayerEventListener(eventHandler)
        mediaPlayerFactory = factory
        mediaPlayer = player
        return player
    }

    /** Invalidate in-flight loads/fetches and reset the HLS pipeline. */
    private fun resetPlayback() {
        // Bumping generation makes any load still in flight discard its result on arrival.
        generation++
        loadJob?.cancel()
        loadJob = null
        progressTimer.stop()
        seekTimer.stop()
        runCatching { segmentSource?.closeSource() }
        segmentSource = null
        runCatching { hlsPlaylist?.close() }
        hlsPlaylist = null
        segmentCache.clear()
        clockRunning = false
        positionMs = 0L
    }

    private fun startPlayback(startMs: Long, play: Boolean) {
        val player = mediaPlayer ?: return
        val item = currentItem ?: return
        seeking = false
        playRequested = play

        // VLC takes seconds, so 90500 ms becomes 90.5.
        val startSeconds = startMs.coerceAtLeast(0L) / 1000.0
        val options = arrayOf(
            ":start-time=$startSeconds",
            ":no-video"
        )
        val started = runCatching {
            player.media().play(item.url, *options)
        }.onFailure {
            playRequested = false
            listener?.onError("This audio could not be played.")
        }.isSuccess
        // Reports buffering until VLC's playing event reports that real playback has started.
        if (play && started) listener?.onStateChanged(true, true)
    }

    private fun startHlsPlayback(startMs: Long, play: Boolean, keyUri: KeyUri?) {
        val item = currentItem ?: return
        val gen = generation
        seeking = false
        playRequested = play
        // Reported as buffering while the playlist is fetched.
        if (play) listener?.onStateChanged(true, true)

        loadJob = scope.launch {
                // 1. Resolve the key: an all-zero 16-byte key when the source has none.
                val key: DecryptionKey? = if (keyUri == null) {
                    DecryptionKey.Raw(ByteArray(16))
                } else {
                    runCatching {
                        DecryptionKey.Decoded(Base64.getUrlDecoder().decode(keyUri.value))
                    }.getOrNull()
                }
                // 2. Fetch + parse the playlist; for a master playlist with several
                //    variants, switch to the highest-bandwidth one.
                val playlist = key?.let { SegmentPlaylist(it, null) }
                val parsed = playlist?.load(item.url) == true
                // Picks the highest-bandwidth variant and ignores a blank URL.
                val playlistUrl = if (parsed) playlist?.variants?.maxByOrNull { it.bandwidth }?.url
                    ?.takeIf { it.isNotBlank() } else null
                // Switches only when the master lists more than one variant. If the variant fails
                // to load, the master playlist is kept, and it must still have segments to count
                // as ok.
                val finalPlaylist = if (parsed && playlistUrl != null && key != null &&
                    (playlist?.variants?.size ?: 0) > 1
                ) {
                    val variant = SegmentPlaylist(key, null)
                    if (variant.load(playlistUrl)) {
                        runCatching { playlist?.close() }
                        variant
                    } else {
                        runCatching { variant.close() }
                        playlist
                    }
                } else {
                    playlist
                }
                val ok = parsed && finalPlaylist?.segments?.isNotEmpty() == true
                runOnEdt {
                    val player = mediaPlayer
                    // Applies the result only if no reset happened since launch, the same item is
                    // current and the player still exists. Otherwise the fetched playlist is
                    // closed below.
                    if (gen == generation && currentItem?.id == item.id && player != null) {
                        if (ok && finalPlaylist != null) {
                            hlsPlaylist = finalPlaylist
                            // Prefer the playlist's own duration.
                            durationMs = (finalPlaylist.durationSeconds * 1000).toLong()
                                .takeIf { it > 0 } ?: item.durationMs
                            // The coerceAtLeast keeps the range valid, because coerceIn throws
                            // when the maximum is below the minimum.
                            positionMs = startMs.coerceIn(0, durationMs.coerceAtLeast(0))
                            clockRunning = false

                            // 3. Start pumping segments into VLC through the media
                            //    callback. Progress comes from the simulated clock.
                            if (!startSegments(player, finalPlaylist, positionMs)) {
                                playRequested = false
                                listener?.onError("This audio could not be played.")
                            } else {
                                progressTimer.start()
                                listener?.onProgress(positionMs, durationMs)
                            }
                        } else {
                            // Ownership of the playlist passes to hlsPlaylist only on success, and
                            // every other path closes it.
                            runCatching { finalPlaylist?.close() }
                            playRequested = false
                            listener?.onError("This audio could not be played. Check your internet and try again.")
                        }
                    } else {
                        // A newer load or a stop superseded this one.
                        runCatching { finalPlaylist?.close() }
                    }
                }
            }
    }

    private fun startSegments(
        player: MediaPlayer,
        playlist: SegmentPlaylist,
        startMs: Long
    ): Boolean {
        val segs = playlist.segments
        // Find the segment containing startMs and the fraction into it.
        var cumulative = 0.0
        val startSec = startMs / 1000.0
        var index = 0
        // Stops at the last segment, so a start past the total length lands in the last segment.
        // For example, with durations 10, 10, 10 s and startMs 25000, the loop ends at index 2
        // with cumulative 20, giving intoSeg 0.5. A start of exactly 10 s moves to index 1 because
        // of the <=.
        while (index < segs.lastIndex && cumulative + segs[index].duration <= startSec) {
            cumulative += segs[index].duration
            index++
        }
        // With an empty segment list, index stays 0, seg is null and playback starts at fraction
        // 0.
        val seg = segs.getOrNull(index)
        val intoSeg = if (seg != null) {
            val dur = seg.duration
            // Capped at 0.999 so playback never starts at a segment's very end. A start past the
            // playlist's end clamps here too. A zero-length segment starts from its beginning.
            if (dur > 0.0) ((startSec - cumulative) / dur).coerceIn(0.0, 0.999) else 0.0
        } else 0.0

        // The previous source is closed before the new one replaces it.
        runCatching { segmentSource?.closeSource() }
        val source = SegmentedMediaSource(playlist, segmentCache, startIndex = index, cutFraction = intoSeg)
        segmentSource = source

        return runCatching {
            // Volume 0..1 maps to VLC's 0..100 scale, for example 0.35 becomes 35.
            player.audio().setVolume((volume * 100).toInt())
            player.media().play(source)
        }.isSuccess
    }

    // ── AudioSink implementation ──────────────────────────────────────────

    override fun load(source: MediaSource, startMs: Long, play: Boolean) {
        if (ensurePlayer() == null) {
            listener?.onError("Audio needs the VLC player, which could not be started on this computer.")
            return
        }
        resetPlayback()
        currentItem = source
        durationMs = source.durationMs
        pendingSeekMs = -1L

        // Stops the previous media before the new source starts.
        runCatching { mediaPlayer?.controls()?.stop() }

        // Sources with a key, and playlists, go through the segment pipeline;
        // everything else is played by VLC directly.
        val keyUri = source.keyUri
        // A key forces the segment pipeline even when the URL is not a playlist.
        usingHls = keyUri != null || isPlaylistSource(source)
        if (usingHls) startHlsPlayback(startMs, play, keyUri)
        else startPlayback(startMs, play)
    }

    override fun onMediaLoaded(source: MediaSource, playWhenReady: Boolean, resetClock: Boolean) {}

    override fun resume() {
        val player = mediaPlayer ?: return
        val item = currentItem ?: return
        if (seeking) {
            // Playback finished: restart from the last requested position.
            val target = pendingSeekMs.coerceAtLeast(0)
            pendingSeekMs = -1L
            if (usingHls) {
                resetPlayback()
                startHlsPlayback(target, true, item.keyUri)
            } else {
                startPlayback(target, true)
            }
            return
        }

        playRequested = true
        runCatching { player.controls().setPause(false) }
        listener?.onStateChanged(true, false)
    }

    override fun pause() {
        playRequested = false
        if (usingHls) setClockRunning(false)
        runCatching { mediaPlayer?.controls()?.setPause(true) }
    }

    override fun seek(position: Long) {
        val player = mediaPlayer ?: return
        if (currentItem == null) return
        val targetMs = position.coerceAtLeast(0)

        // After playback finished, keep the target for the next resume.
        if (seeking) {
            pendingSeekMs = targetMs
            listener?.onProgress(targetMs, durationMs)
            return
        }

        if (usingHls) {
            // Without a source or a known duration, only the position is stored and the pipeline
            // is not restarted.
            if (segmentSource != null && durationMs > 0) {
                // Freeze the clock at the target and restart the segment
                // pipeline there once the seek timer fires.
                setClockRunning(false)
                // Clamped so the clock never resumes past the end.
                positionMs = targetMs.coerceAtMost(durationMs)
                listener?.onProgress(positionMs, durationMs)
                // restart() debounces: only the last of several quick seeks restarts the pipeline,
                // 140 ms after it.
                seekTimer.restart()
            } else {
                // Keep the new position so a pause or tick before the playlist
                // is ready reports where we seeked, not the old start point.
                positionMs = targetMs
            }
        } else {
            runCatching { player.controls().setTime(targetMs) }
            listener?.onProgress(targetMs, durationMs)
        }
    }

    override fun setRate(value: Float) {
        // Re-anchor the HLS clock so a rate change doesn't jump the position.
        val wasRunning = clockRunning
        if (usingHls && wasRunning) setClockRunning(false)
        // The rate is kept between 0.5 and 3.0 for both the clock and VLC.
        rate = value.coerceIn(0.5f, 3.0f)
        if (usingHls && wasRunning) setClockRunning(true)
        runCatching { mediaPlayer?.controls()?.setRate(rate) }
    }

    override fun setVolume2(value: Float) {
        volume = value.coerceIn(0f, 1f)
        runCatching { mediaPlayer?.audio()?.setVolume((volume * 100).toInt()) }
    }

    override fun stop() {
        playRequested = false
        // Clearing currentItem first makes any event or tick that is still queued a no-op.
        currentItem = null
        runCatching { mediaPlayer?.controls()?.stop() }
        resetPlayback()
        usingHls = false
    }
}
