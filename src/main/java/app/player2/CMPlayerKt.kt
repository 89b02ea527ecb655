/*
 * Plays video through libvlc in Compose: it finds the native library, builds a MediaPlayerFactory
 * from decoding and network options, creates one embedded player and paints its frames on a Canvas
 * through a callback video surface. Until setup finishes, or if it fails or ClearKey DRM is
 * requested, only a black box shows, and failures go to the error callback. Keyed effects push
 * URL, quality, tracks, speed, volume, pause and seek into the player. A vlcj event listener
 * reports time, length, buffering, track lists and the end back through callbacks. Media with a
 * raw or Base64 key play through SegmentPlaylist, SegmentCache and SegmentedMediaSource instead of
 * a URL.
 */
package app.player2

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.roundToInt
import java.util.Base64
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.media.TrackType
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter
import uk.co.caprica.vlcj.player.base.State
import uk.co.caprica.vlcj.player.embedded.videosurface.CallbackVideoSurface
import uk.co.caprica.vlcj.player.embedded.videosurface.VideoSurfaceAdapters
import com.selvario.common.security.SecurityGuard
import com.selvario.models.DrmConfig
import com.selvario.models.DrmType
import com.selvario.models.MediaType
import com.selvario.models.VideoInfoData
import app.player.model.VideoFit
import playback.PlayerError

@Composable
fun CMPlayer(
    modifier: Modifier, url: String, isPause: Boolean,
    onExternalPlayPauseChanged: (Boolean) -> Unit, totalTime: (Float) -> Unit,
    currentTime: (Float) -> Unit, isSliding: Boolean, seekToTime: Float?,
    speed: Float, size: VideoFit, bufferCallback: (Boolean) -> Unit,
    bufferedProgress: (Float) -> Unit, didEndVideo: () -> Unit, loop: Boolean,
    volume: Float, isLiveStream: Boolean, isPipMode: Boolean,
    onPipModeChanged: (Boolean) -> Unit, error: (PlayerError) -> Unit,
    headers: Map<String, String>?, drmConfig: DrmConfig?, type: MediaType?, hlsId: String?,
    pv: String?, videoInfoData: VideoInfoData?, selectedQuality: PlayerSource?,
    selectedAudioTrack: AudioOption?, selectedSubTitle: SubtitleOption?,
    audioList: (List<AudioOption>) -> Unit, subtitlesList: (List<SubtitleOption>) -> Unit,
    qualityList: (List<PlayerSource>) -> Unit
) {
    // Discovery may walk the file system or wait for the warm-up's lock, so it runs off the UI
    // thread; any failure is reported as VLC not being found.
    val nativeDiscovery = produceState<Any?>(VlcFactoryLoading) {
        // produceState starts at VlcFactoryLoading, and the composable recomposes when value
        // changes. The checks below therefore see the loading value first and then the discovery
        // result, where null stands for any exception.
        value = withContext(Dispatchers.IO) {
            try { VlcDiscovery.discover() } catch (_: Exception) { null }
        }
    }.value
    // The early return means none of the state or effects below exist until discovery is done.
    // They are first created in the composition where discovery holds a result.
    if (nativeDiscovery == VlcFactoryLoading) {
        Box(modifier = modifier.fillMaxSize().background(Color.Black))
        return
    }
    if (nativeDiscovery == null) {
        // Keyed on Unit, the error is sent once while this branch stays in the composition, not on
        // every recomposition.
        LaunchedEffect(Unit) {
            error(PlayerError.VlcNotFound)
        }
        Box(modifier = modifier.fillMaxSize().background(Color.Black))
        return
    }

    // ClearKey is refused before any factory or player is made. The effect is keyed on drmConfig,
    // so a new config arriving while in this branch reports again.
    if (drmConfig?.type == DrmType.CLEAR_KEY) {
        LaunchedEffect(drmConfig) {
            error(PlayerError.PlaybackError("ClearKey DRM is not supported on desktop"))
        }
        Box(modifier = modifier.fillMaxSize().background(Color.Black))
        return
    }

    // Encrypted HLS is played through the in-app segment pipeline instead of VLC's own demuxer
    val isEncryptedHls = drmConfig?.type == DrmType.RAW_KEY || drmConfig?.type == DrmType.BASE64_KEY

    val playerState = remember { PlayerState() }
    // The event listener is remembered once and would keep the first loop value, so it reads this
    // holder, which the loop effect updates.
    val loopState = remember { mutableStateOf(loop) }
    val durationSeconds = remember { mutableStateOf(0) }
    // This is the last time timeChanged reported, in milliseconds. The plain-media reload uses it
    // as the resume time when the player's status gives none.
    val lastTimeMs = remember { mutableStateOf(0L) }
    // This holds the url parameter, not the quality URL, of the last load that got past playback
    // start. Comparing it with url separates a quality or DRM change on the same media, which
    // resumes, from a new media, which starts at zero.
    val loadedUrl = remember { mutableStateOf<String?>(null) }
    val segmentCache = remember { SegmentCache() }
    val playlistState = remember { mutableStateOf<SegmentPlaylist?>(null) }
    val mediaSource = remember { mutableStateOf<SegmentedMediaSource?>(null) }
    // This is a key of the load effect. When no quality is selected, a non-null value supplies the
    // URL, and it is cleared once selectedQuality is set.
    val pendingQuality = remember { mutableStateOf<PlayerSource?>(null) }
    val bufferGraceUntil = remember { mutableStateOf(0L) }
    val playingUrl = remember { mutableStateOf<String?>(null) }
    // This is a 0..1 position sought in HLS mode after the media ended. The restart in the pause
    // effect keeps it, and timeChanged applies and clears it.
    val seekAfterEnd = remember { mutableStateOf<Float?>(null) }
    // The counter is bumped each time a text track is added. As a key of the subtitle effect, it
    // makes that effect run again.
    val subtitlesFound = remember { mutableStateOf(0) }

    // The array is keyed on headers, so a new header map builds a new array, and produceState
    // below then creates a fresh factory. Entries starting with -- are libvlc arguments and those
    // starting with : are media options. The whole array is also appended to each media played by
    // URL.
    val vlcOptions = remember(headers) {
        buildList {
            add("--quiet")
            add("--no-stats")
            add("--no-video-title-show")
            add("--no-osd")
            add("--no-snapshot-preview")
            add("--no-sub-autodetect-file")
            add("--no-disable-screensaver")
            add("--avcodec-hw=any")
            // Lower render resolution trades picture quality for decode speed. LOW skips the loop
            // filter on more frames, decodes fast and uses a cheaper scaler; MID does less of
            // this, and HIGH adds nothing.
            when (RenderSizing.videoResolution()) {
                VideoResolution.LOW -> {
                    add("--avcodec-skiploopfilter=2")
                    add("--avcodec-fast")
                    add("--swscale-mode=1")
                }
                VideoResolution.MID -> {
                    add("--avcodec-skiploopfilter=1")
                    add("--swscale-mode=1")
                }
                VideoResolution.HIGH -> {}
            }
            add(":network-caching=3000")
            add("--input-fast-seek")
            add(":clock-jitter=0")
            add(":clock-synchro=0")
            add("--prefetch-buffer-size=300")
            add("--prefetch-read-size=65536")
            add("--cr-average=40")
            // Only the Referer header becomes a libvlc argument; every header is also passed per
            // media through headerOpts.
            headers?.get("Referer")?.let { add("--http-referrer=$it") }
        }.toTypedArray()
    }

    val headerOpts = remember(headers) {
        headers?.map { ":http-header=${it.key}: ${it.value}" }?.toTypedArray() ?: emptyArray()
    }

    // Creating the factory loads libvlc, so it is done off the main thread
    val factoryResult = produceState<Any>(VlcFactoryLoading, vlcOptions) {
        // Exceptions are returned as the value rather than thrown, so the check below treats
        // anything that is not a MediaPlayerFactory as a failure.
        value = withContext(Dispatchers.IO) {
            try { MediaPlayerFactory(*vlcOptions) } catch (e: Exception) { e }
        }
    }.value

    if (factoryResult == VlcFactoryLoading) {
        Box(modifier = modifier.fillMaxSize().background(Color.Black))
        return
    }
    if (factoryResult !is MediaPlayerFactory) {
        LaunchedEffect(Unit) {
            error(PlayerError.InitError("Failed to create VLC media player factory"))
        }
        Box(modifier = modifier.fillMaxSize().background(Color.Black))
        return
    }

    // The factory is released when the player leaves the composition, or when a new factory
    // replaces this one.
    DisposableEffect(factoryResult) {
        onDispose { factoryResult.release() }
    }

    // The player is remembered per factory. An exception from vlcj becomes null, which leads to
    // the error branch below.
    val mediaPlayer = remember(factoryResult) {
        try {
            factoryResult.mediaPlayers().newEmbeddedMediaPlayer()
        } catch (_: Exception) { null }
    }
    if (mediaPlayer == null) {
        LaunchedEffect(Unit) {
            error(PlayerError.InitError("Failed to create VLC media player"))
        }
        Box(modifier = modifier.fillMaxSize().background(Color.Black))
        return
    }

    // Pause playback whenever the security guard reports a reason to
    val securityAlert by SecurityGuard.pauseReason().collectAsState()
    // Keyed on the alert value, each new non-null reason pauses once. The caller is told first so
    // its isPause matches, and a null reason changes nothing.
    LaunchedEffect(securityAlert) {
        if (securityAlert != null) {
            onExternalPlayPauseChanged(true)
            runCatching { mediaPlayer.controls().setPause(true) }
        }
    }

    val frameAdapter = remember { VideoFrameRenderer() }
    val videoSurface = remember {
        // The single renderer acts as both the buffer-format and the render callback of this
        // surface, and VideoFrame reads its currentFrame to draw.
        CallbackVideoSurface(frameAdapter, frameAdapter, true, VideoSurfaceAdapters.getVideoSurfaceAdapter())
    }

    // The listener is remembered once, so it reads isSliding through this updated state to see the
    // current value rather than the first.
    val sliding = rememberUpdatedState(isSliding)
    val eventListener = remember {
        object : MediaPlayerEventAdapter() {
            override fun buffering(player: MediaPlayer, newCache: Float) {
                // VLC reports the cache fill in percent, so 50 gives a progress of 0.5 and
                // buffering true. Only a full 100 ends buffering here, apart from playing below.
                bufferedProgress(newCache / 100f)
                bufferCallback(newCache < 100f)
            }

            override fun playing(player: MediaPlayer) {
                bufferCallback(false)
                onExternalPlayPauseChanged(false)
            }

            override fun paused(player: MediaPlayer) {
                onExternalPlayPauseChanged(true)
            }

            override fun lengthChanged(player: MediaPlayer, newLength: Long) {
                // In HLS mode the length comes from the playlist, so VLC's value is ignored.
                // Otherwise milliseconds are cut to whole seconds; for example, 125900 becomes
                // 125.
                if (!playerState.isHlsMode) {
                    durationSeconds.value = (newLength / 1000).toInt()
                    totalTime(durationSeconds.value.toFloat())
                }
            }

            override fun timeChanged(player: MediaPlayer, newTime: Long) {
                // A place sought after the end (HLS) is gone to once Play's restart plays: not at
                // once, since the stream's clock counts from the first time it reads.
                seekAfterEnd.value?.let { position ->
                    seekAfterEnd.value = null
                    // The return skips reporting this first, pre-seek time.
                    player.submit { player.controls().setPosition(position) }
                    return
                }
                lastTimeMs.value = newTime
                // While the slider is dragged, the time is still stored but not pushed out, so the
                // slider is not moved under the drag.
                if (!sliding.value) currentTime(newTime / 1000f)
            }

            // The media's audio and subtitle tracks are handed on as VLC finds them, so that the
            // controls' menus list them. submit hands the reading to vlcj's own thread.
            override fun elementaryStreamAdded(player: MediaPlayer, type: TrackType, id: Int) {
                // Video streams add nothing to either list, so they are skipped.
                if (type == TrackType.VIDEO) return
                player.submit {
                    val audio = player.audio().track()
                    // Negative ids are dropped. The language is the bracketed tail of the
                    // description, so "Track 1 - [English]" gives "English". Without " - [" it is
                    // empty, and the name falls back to the full description. The track VLC
                    // currently plays is marked as selected.
                    audioList(player.audio().trackDescriptions().filter { it.id() >= 0 }.map {
                        val description = it.description()
                        val language = description.substringAfter(" - [", "").removeSuffix("]")
                        AudioOption(language.ifEmpty { description }, language, description, it.id() == audio)
                    })
                    subtitlesList(player.subpictures().trackDescriptions().filter { it.id() >= 0 }.map {
                        val language = it.description().substringAfter(" - [", "").removeSuffix("]").ifEmpty { it.description() }
                        // Each option is built from the lowercased language, the language, an
                        // empty string, the id as text and false, so no subtitle is marked as
                        // selected here.
                        SubtitleOption(language.lowercase(), language, "", it.id().toString(), false)
                    })
                    // A media played again (after its end or on another quality) finds its
                    // subtitle anew, so the effect below puts the picked one back on.
                    if (type == TrackType.TEXT) subtitlesFound.value++
                }
            }

            override fun finished(player: MediaPlayer) {
                // With loop on, the media is rewound and played again on vlcj's thread, and
                // didEndVideo is not called.
                if (loopState.value) {
                    player.submit {
                        player.controls().setTime(0)
                        player.controls().play()
                    }
                } else {
                    didEndVideo()
                }
            }
        }
    }

    LaunchedEffect(Unit) {
        // Setting the surface sends decoded frames to frameAdapter instead of a native window.
        mediaPlayer.videoSurface().set(videoSurface)
    }

    // Register events
    LaunchedEffect(Unit) {
        try {
            mediaPlayer.events().addMediaPlayerEventListener(eventListener)
        } catch (e: Exception) {
            error(PlayerError.EventError("Failed to add VLC listener: ${e.message}"))
        }
    }

    DisposableEffect(Unit) {
        // Teardown runs in order. The listener is removed and playback stopped so no more
        // callbacks arrive. The segment source, playlist and cache are then closed, and the player
        // is released last. Errors from the first two steps are swallowed, so the rest still runs.
        onDispose {
            try {
                mediaPlayer.events().removeMediaPlayerEventListener(eventListener)
                mediaPlayer.controls().stop()
            } catch (_: Exception) {}
            mediaSource.value?.closeSource()
            playlistState.value?.close()
            segmentCache.clear()
            mediaPlayer.release()
        }
    }

    // Audio track selection
    LaunchedEffect(selectedAudioTrack) {
        // A null selection, or a player not yet ready, does nothing. Matching ignores case, the
        // first track with both name and language wins, and no match leaves the current track.
        if (selectedAudioTrack != null && playerState.isReady) {
            try {
                // An audio track matches when its description contains the option's name and its
                // language.
                mediaPlayer.audio().trackDescriptions().firstOrNull {
                    val description = it.description()
                    description.contains(selectedAudioTrack.name, ignoreCase = true) &&
                        description.contains(selectedAudioTrack.language, ignoreCase = true)
                }?.let { mediaPlayer.audio().setTrack(it.id()) }
            } catch (_: Exception) {}
        }
    }

    // Subtitle track selection
    LaunchedEffect(selectedSubTitle, subtitlesFound.value) {
        // A null selection turns subtitles off with id -1. Otherwise the first description
        // containing the label, ignoring case, is chosen, and no match leaves the current track.
        if (!playerState.isReady) return@LaunchedEffect
        try {
            if (selectedSubTitle == null) {
                mediaPlayer.subpictures().setTrack(-1)
                return@LaunchedEffect
            }
            mediaPlayer.subpictures().trackDescriptions().firstOrNull {
                it.description().contains(selectedSubTitle.label, ignoreCase = true)
            }?.let { mediaPlayer.subpictures().setTrack(it.id()) }
        } catch (_: Exception) {}
    }

    // Load media
    LaunchedEffect(url, selectedQuality, drmConfig, pendingQuality.value) {
        // Since url, quality, DRM and the pending quality are all keys, a change to any of them
        // reloads the media from scratch.
        if (!playerState.isReady) return@LaunchedEffect
        try {
            if (selectedQuality != null && pendingQuality.value != null) {
                pendingQuality.value = null
            }
            // The URL is picked in this order: a non-blank selected quality URL, then a non-blank
            // pending URL, then url. Blank URLs fall through to the next choice.
            val playUrl = selectedQuality?.url?.takeIf { it.isNotBlank() }
                ?: pendingQuality.value?.url?.takeIf { it.isNotBlank() }
                ?: url
            playingUrl.value = playUrl

            if (!isEncryptedHls) {
                playerState.isHlsMode = false
                mediaSource.value?.closeSource()
                mediaSource.value = null
                // The time is read before stop, which resets it. Switching quality on the same url
                // at 90000 ms resumes at 90000 after play, while a new url starts at zero.
                val resumeTime = mediaPlayer.status()?.time() ?: lastTimeMs.value
                mediaPlayer.controls().stop()
                // Header options come first, then the shared array. A volume of 0.8 becomes 80 on
                // VLC's integer scale.
                val options = headerOpts + vlcOptions
                mediaPlayer.audio().setVolume((volume * 100).toInt())
                mediaPlayer.media().play(playUrl, *options)
                if (loadedUrl.value == url && resumeTime > 0L) {
                    mediaPlayer.controls().setTime(resumeTime)
                }
                // play starts playback, so a paused caller state is restored right after.
                if (isPause) {
                    mediaPlayer.controls().pause()
                }
            } else {
                // A missing key ends the load before the current media is stopped, so the old
                // media keeps playing.
                val key = resolveDecryptionKey(drmConfig)
                if (key == null) {
                    error(PlayerError.PlaybackError("Failed to resolve decryption key"))
                    return@LaunchedEffect
                }
                val sameUrl = loadedUrl.value == url
                // A matching url means a quality or key change on the same media. The resume point
                // is playerState's position, not VLC's time.
                val resumeMs = if (sameUrl) playerState.currentPositionMs else 0L
                val previousPlaylist = playlistState.value
                // Reloading the same stream prefetches the segments at the resume position first
                val prefetched = if (sameUrl && resumeMs > 0L && previousPlaylist != null) {
                    // The prefetch runs before the old media is stopped. A null result, from a
                    // failure or the 20-second timeout, falls back to a normal load with buffering
                    // shown.
                    prefetchResume(key, headers, playUrl, resumeMs)
                } else null

                playerState.isHlsMode = true
                if (prefetched == null) {
                    bufferCallback(true)
                }
                // VLC is stopped before its source and the old playlist are closed. The cache is
                // emptied before prefetched segments go into it.
                mediaPlayer.controls().stop()
                mediaSource.value?.closeSource()
                previousPlaylist?.close()
                segmentCache.clear()

                // A prefetched playlist is already loaded; otherwise a new one is loaded here. A
                // parse failure closes it, clears the holders and ends buffering before returning,
                // so loadedUrl stays unchanged.
                val playlist = prefetched?.state ?: SegmentPlaylist(key, headers).also { created ->
                    if (!created.load(playUrl)) {
                        error(PlayerError.PlaybackError("Failed to parse HLS playlist"))
                        created.close()
                        playlistState.value = null
                        mediaSource.value = null
                        bufferCallback(false)
                        return@LaunchedEffect
                    }
                }
                // Prefetched segments are put into the freshly cleared cache by index, the same
                // cache the new source reads from.
                prefetched?.frames?.forEach { (index, bytes) -> segmentCache.putSegment(index, bytes) }
                // This runs after the previous playlist was closed, carrying its state into the
                // new one.
                previousPlaylist?.let { playlist.copyStateFrom(it) }

                bufferGraceUntil.value = System.currentTimeMillis() + 12000L
                playlistState.value = playlist
                // A master playlist's variants are the qualities to pick from; a variant's own
                // playlist, loaded once one is picked, has none and leaves the list as it was.
                if (playlist.variants.isNotEmpty()) qualityList(playlist.variants.map { PlaylistTrack(it.bandwidth, it.label, it.url) })
                // The duration is truncated to whole seconds, so 3599.6 gives 3599. It is stored
                // in both PlayerState and the local holder because seek reads the one that matches
                // the mode.
                playerState.durationSeconds = playlist.totalDurationSeconds.toInt()
                durationSeconds.value = playerState.durationSeconds
                totalTime(durationSeconds.value.toFloat())
                if (sameUrl && resumeMs > 0L) {
                    playerState.seekTo(resumeMs)
                } else {
                    playerState.resetPosition()
                }

                val source = SegmentedMediaSource(playlist, segmentCache)
                mediaSource.value = source
                mediaPlayer.audio().setVolume((volume * 100).toInt())
                mediaPlayer.media().play(source)
                if (sameUrl && resumeMs > 0L && playerState.durationSeconds > 0) {
                    // VLC seeks by a 0..1 fraction. Resuming at 90000 ms in a 600-second stream
                    // gives 0.15, sent after play alongside the playerState.seekTo above.
                    val position = (resumeMs / 1000f / playerState.durationSeconds).coerceIn(0f, 1f)
                    mediaPlayer.controls().setPosition(position)
                }
                if (isPause) {
                    mediaPlayer.controls().pause()
                }
            }
            // The url is recorded only after a load gets this far, so a failed load keeps the old
            // value for the next comparison.
            loadedUrl.value = url
        } catch (e: Exception) {
            // Any exception also clears buffering, so it is not left reported as true.
            error(PlayerError.PlaybackError("Failed to play: ${e.message}"))
            bufferCallback(false)
        }
    }

    // Playback speed
    LaunchedEffect(speed) {
        if (!playerState.isReady) return@LaunchedEffect
        // The rate is a factor of normal speed. Errors are ignored, and the previous rate stays.
        try { mediaPlayer.controls().setRate(speed) } catch (_: Exception) {}
    }

    LaunchedEffect(loop) {
        // Only the holder read by finished is updated; the current media is not touched.
        loopState.value = loop
    }

    // Volume
    LaunchedEffect(volume) {
        if (!playerState.isReady) return@LaunchedEffect
        // Volume comes in as a 0..1 fraction and VLC takes an integer percent, so 0.5 becomes 50.
        // toInt truncates, so 0.333 gives 33.
        try { mediaPlayer.audio().setVolume((volume * 100).toInt()) } catch (_: Exception) {}
    }

    // Pause/play based on external state
    LaunchedEffect(isPause) {
        if (!playerState.isReady) return@LaunchedEffect
        try {
            // A media that has played to its end (VLC reports it stopped) has nothing left to
            // resume, so Play starts it again from the start (in HLS mode on a fresh source, since
            // VLC closed the old one at the end, from a place sought since then if any).
            val state = mediaPlayer.status().state()
            if (!isPause && (state == State.ENDED || state == State.STOPPED)) {
                val playlist = playlistState.value
                if (playerState.isHlsMode && playlist != null) {
                    // Without a waiting seek, the position is reset so the fresh source starts at
                    // zero.
                    if (seekAfterEnd.value == null) playerState.resetPosition()
                    mediaSource.value = SegmentedMediaSource(playlist, segmentCache).also { mediaPlayer.media().play(it) }
                } else {
                    mediaPlayer.controls().play()
                }
            } else {
                // In every other case pause is set to match isPause directly.
                mediaPlayer.controls().setPause(isPause)
            }
        } catch (_: Exception) {}
    }

    // Seek
    LaunchedEffect(seekToTime) {
        // A null seekToTime does nothing. Seconds become a 0..1 fraction of the duration, so 30 of
        // 120 gives 0.25, and values out of range clamp to 0 or 1.
        seekToTime?.let { seconds ->
            if (!playerState.isReady) return@LaunchedEffect
            try {
                // The HLS duration comes from the playlist and the plain-media duration from
                // lengthChanged. A duration of 0 skips the seek.
                val duration = if (playerState.isHlsMode) playerState.durationSeconds else durationSeconds.value
                if (duration <= 0) return@LaunchedEffect
                val position = (seconds / duration).coerceIn(0f, 1f)
                if (playerState.isHlsMode) {
                    // In HLS mode PlayerState moves too, in milliseconds, so 30.5 seconds gives
                    // 30500.
                    playerState.seekTo((seconds * 1000).toLong())
                }
                mediaPlayer.controls().setPosition(position)
                // In HLS mode VLC has closed an ended media's source, so the place is kept for
                // Play's restart on a fresh one.
                val state = mediaPlayer.status().state()
                // A seek while the media has not ended gives null here, which clears any earlier
                // after-end seek.
                seekAfterEnd.value = position.takeIf { playerState.isHlsMode && (state == State.ENDED || state == State.STOPPED) }
            } catch (_: Exception) {}
        }
    }

    VideoFrame(frameAdapter, modifier, size)
}

/**
 * Null is returned for no config, for a type other than raw or Base64, or for a missing key field.
 * The load effect reports null as a key failure.
 */
private fun resolveDecryptionKey(drmConfig: DrmConfig?): DecryptionKey? {
    if (drmConfig == null) return null
    return when (drmConfig.type) {
        DrmType.RAW_KEY -> drmConfig.keyBytes?.let { DecryptionKey.Raw(it) }
        // The URL-safe Base64 alphabet is used. An invalid string throws IllegalArgumentException,
        // which the load effect's catch reports as a play failure.
        DrmType.BASE64_KEY -> drmConfig.keyString?.let { DecryptionKey.Decoded(Base64.getUrlDecoder().decode(it)) }
        else -> null
    }
}

/**
 * The playlist and the segments around a resume point are loaded on the IO dispatcher. Null means
 * the load failed, threw or took longer than 20 seconds, while cancellation of the caller is
 * rethrown.
 */
private suspend fun prefetchResume(
    key: DecryptionKey, headers: Map<String, String>?, url: String, positionMs: Long
): PrefetchResult? = withContext(Dispatchers.IO) {
    val playlist = SegmentPlaylist(key, headers)
    var handedOver = false
    try {
        // withTimeoutOrNull turns its own timeout into null, so the CancellationException catch
        // below only sees cancellation from outside.
        withTimeoutOrNull(20000L) {
            if (!playlist.load(url)) return@withTimeoutOrNull null
            val segments = playlist.fetchSegmentsAround(positionMs)
            // handedOver is set only once the segments are fetched, so finally closes the playlist
            // on every other path, including the timeout.
            handedOver = true
            PrefetchResult(playlist, segments)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        null
    } finally {
        // The playlist stays open only when it is handed over with the result
        if (!handedOver) playlist.close()
    }
}

@Composable
private fun VideoFrame(adapter: VideoFrameRenderer, modifier: Modifier, scaleType: VideoFit) {
    Box(
        modifier = modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val image = adapter.currentFrame ?: return@Canvas
            val imageWidth = image.width.toFloat()
            val imageHeight = image.height.toFloat()
            if (imageWidth <= 0f || imageHeight <= 0f) return@Canvas
            if (size.width <= 0f || size.height <= 0f) return@Canvas

            // FIT uses the smaller ratio, so the whole frame shows with black bars; any other
            // VideoFit uses the larger ratio and crops. A 1920x1080 frame in a 1000x1000 canvas
            // fits at 0.5208 to 1000x563 and fills at 0.9259 to 1778x1000.
            val fitScale = minOf(size.width / imageWidth, size.height / imageHeight)
            val fillScale = maxOf(size.width / imageWidth, size.height / imageHeight)
            val scale = if (scaleType == VideoFit.FIT) fitScale else fillScale
            val drawWidth = (imageWidth * scale).roundToInt()
            val drawHeight = (imageHeight * scale).roundToInt()
            // Center the scaled frame inside the canvas
            val offsetX = ((size.width - drawWidth) / 2f).roundToInt()
            val offsetY = ((size.height - drawHeight) / 2f).roundToInt()

            // clipRect with no arguments clips to the whole canvas, so a filled frame's overflow
            // is not painted outside the player.
            clipRect {
                // Low filter quality keeps the scaling of each frame cheap.
                drawImage(
                    image = image,
                    srcOffset = IntOffset.Zero,
                    srcSize = IntSize(image.width, image.height),
                    dstOffset = IntOffset(offsetX, offsetY),
                    dstSize = IntSize(drawWidth, drawHeight),
                    filterQuality = FilterQuality.Low
                )
            }
        }
    }
}
