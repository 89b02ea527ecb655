/*
 * Holds a video player's UI state as Compose mutable state, reads it back through read-only
 * properties, and loads track, audio and subtitle lists from an HLS playlist. Plain set* methods
 * only write a value. The update*, play/pause, fade, looping and fullscreen methods also notify
 * the single state listener or pick default entries. Constructing the object runs loadPlaylist on
 * the source right away. The fetch runs on an IO dispatcher, and its lists are written back inside
 * withContext. fadeIn, fadeOut and setVolumeClamped share playbackSpeedState as the volume to
 * restore after a fade.
 */
package app.player

import androidx.compose.runtime.mutableStateOf
import app.hls.AudioTrack
import app.hls.MediaUtils
import app.hls.PlaylistFetcher
import app.hls.QualityOption
import app.hls.Subtitle
import app.platform.ContentScale
import app.platform.PlaybackSpeed
import com.selvario.models.MediaItem
import com.selvario.models.PlayerConfig
import com.selvario.models.VideoQuality
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ab
import kotlinx.coroutines.aV
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerViewModel(
    source: String = "",
    showControls: Boolean = true,
    isMuted: Boolean = false,
    scaleType: PlaybackSpeed = PlaybackSpeed.X1,
    contentScale: ContentScale = ContentScale.FILL,
    autoPlay: Boolean = true,
    fixedAspectRatio: Float? = null,
    isLooping: Boolean = false,
    headers: Map<String, String>? = null,
    playerConfig: PlayerConfig? = null,
    mediaItem: MediaItem? = null,
    title: String? = null,
    subtitleLabel: String? = null,
    quality: VideoQuality? = null,
) {
    /**
     * Nothing in this class writes this after construction, so source keeps the constructor value
     * even after loadPlaylist is called with another URL.
     */
    private val sourceState = mutableStateOf(source)
    private val scaleTypeState = mutableStateOf(scaleType)
    private val contentScaleState = mutableStateOf(contentScale)
    private val aspectRatioState = mutableStateOf<Float?>(null)
    private val isBufferingState = mutableStateOf(false)
    /**
     * Stores the inverse of showControls, so the default true starts with the controls visible.
     */
    private val controlsHiddenState = mutableStateOf(!showControls)
    private val isMutedState = mutableStateOf(isMuted)
    private val autoPlayState = mutableStateOf(autoPlay)
    private val progressState = mutableStateOf(0f)
    private val bufferedProgressState = mutableStateOf(0f)
    private val isVisibleState = mutableStateOf(true)
    private val fixedAspectRatioState = mutableStateOf(fixedAspectRatio)
    /**
     * A player built muted starts at volume 0, otherwise at 1. playbackSpeedState still starts at
     * 1f, so a later fadeOut on a muted start restores volume 1.
     */
    private val volumeState = mutableStateOf(if (isMuted) 0f else 1f)
    private val isLoopingState = mutableStateOf(isLooping)
    private val isFullscreenState = mutableStateOf(false)

    private val headersState = mutableStateOf(headers)
    private val playerConfigState = mutableStateOf(playerConfig)

    private val mediaItemState = mutableStateOf(mediaItem)
    private val titleState = mutableStateOf(title)
    private val subtitleLabelState = mutableStateOf(subtitleLabel)
    private val qualityState = mutableStateOf(quality)

    // region: State filled from the loaded playlist
    private val tracksState = mutableStateOf<List<QualityOption>>(emptyList())
    /**
     * Unlike chapters and subtitles, no code here picks a track automatically, so this stays null
     * until a caller sets it.
     */
    private val selectedTrackState = mutableStateOf<QualityOption?>(null)

    private val chaptersState = mutableStateOf<List<AudioTrack>>(emptyList())
    private val currentChapterState = mutableStateOf<AudioTrack?>(null)

    private val subtitlesState = mutableStateOf<List<Subtitle>>(emptyList())
    private val selectedSubtitleState = mutableStateOf<Subtitle?>(null)
    // endregion

    private val playbackSpeedState = mutableStateOf(1f)

    val source: String
        get() = sourceState.value

    val scaleType: PlaybackSpeed
        get() = scaleTypeState.value

    val contentScale: ContentScale
        get() = contentScaleState.value

    val aspectRatio: Float?
        get() = aspectRatioState.value

    /**
     * Backed by isBufferingState. Only setLoading and updateAspectRatio write it.
     */
    val isLoading: Boolean
        get() = isBufferingState.value

    val isControlsHidden: Boolean
        get() = controlsHiddenState.value

    val isMuted: Boolean
        get() = isMutedState.value

    val isAutoPlay: Boolean
        get() = autoPlayState.value

    val progress: Float
        get() = progressState.value

    val bufferedProgress: Float
        get() = bufferedProgressState.value

    val isVisible: Boolean
        get() = isVisibleState.value

    val fixedAspectRatio: Float?
        get() = fixedAspectRatioState.value

    val volume: Float
        get() = volumeState.value

    val isLooping: Boolean
        get() = isLoopingState.value

    val isFullscreen: Boolean
        get() = isFullscreenState.value

    val headers: Map<String, String>?
        get() = headersState.value


    val playerConfig: PlayerConfig?
        get() = playerConfigState.value

    val mediaItem: MediaItem?
        get() = mediaItemState.value

    val title: String?
        get() = titleState.value

    val subtitleLabel: String?
        get() = subtitleLabelState.value

    val quality: VideoQuality?
        get() = qualityState.value

    val tracks: List<QualityOption>
        get() = tracksState.value

    val selectedTrack: QualityOption?
        get() = selectedTrackState.value

    val chapters: List<AudioTrack>
        get() = chaptersState.value

    val currentChapter: AudioTrack?
        get() = currentChapterState.value

    val subtitles: List<Subtitle>
        get() = subtitlesState.value

    val selectedSubtitle: Subtitle?
        get() = selectedSubtitleState.value

    /**
     * Despite the name, this holds the volume saved by fadeIn or setVolumeClamped and restored by
     * fadeOut.
     */
    private val playbackSpeed: Float
        get() = playbackSpeedState.value

    fun setScaleType(value: PlaybackSpeed) {
        scaleTypeState.value = value
    }
    fun updateScaleType(value: PlaybackSpeed) = setScaleType(value)

    fun setContentScale(value: ContentScale) {
        contentScaleState.value = value
    }
    fun updateContentScale(value: ContentScale) = setContentScale(value)

    fun setAspectRatio(value: Float?) {
        aspectRatioState.value = value
    }

    /**
     * All three calls run synchronously on the caller's thread, so the loading flag always ends
     * false here, whatever it was before.
     */
    fun updateAspectRatio(value: Float?) {
        setLoading(true)
        setAspectRatio(value)
        setLoading(false)
    }

    fun setLoading(value: Boolean) {
        isBufferingState.value = value
    }

    fun setControlsHidden(value: Boolean) {
        controlsHiddenState.value = value
    }

    fun setMuted(value: Boolean) {
        isMutedState.value = value
    }
    /**
     * Changes only the muted flag and not the volume. A fade started afterwards follows the new
     * flag: fadeOut runs only when muted, fadeIn only when unmuted.
     */
    fun updateMuted(value: Boolean) {
        setMuted(value)
        stateListener?.invoke(PlayerStateChange.MutedChanged(value))
    }


    fun setVisible(value: Boolean) {
        isVisibleState.value = value
    }

    fun setProgress(value: Float) {
        progressState.value = value
    }

    fun setBufferedProgress(value: Float) {
        bufferedProgressState.value = value
    }

    fun setVolume(value: Float) {
        volumeState.value = value
    }

    /**
     * Clamps first. For example, 1.4 becomes 1.0 and -0.2 becomes 0.0. When unmuted, the clamped
     * value is also saved for fadeOut. When muted, the saved value is left alone, so fadeOut still
     * returns to the volume from before the fade.
     */
    fun setVolumeClamped(value: Float) {
        setVolume(value.coerceIn(0f, 1f))

        if (!isMuted) {
            setPlaybackSpeed(volume)
        }
    }

    fun setLooping(value: Boolean) {
        isLoopingState.value = value
    }

    fun setFullscreen(value: Boolean) {
        isFullscreenState.value = value
    }

    fun setFixedAspectRatio(value: Float?) {
        fixedAspectRatioState.value = value
    }

    fun setTracks(value: List<QualityOption>) { tracksState.value = value }
    fun updateTracks(value: List<QualityOption>) = setTracks(value)

    fun setSelectedTrack(value: QualityOption?) { selectedTrackState.value = value }
    fun updateSelectedTrack(value: QualityOption?) = setSelectedTrack(value)

    fun setChapters(value: List<AudioTrack>) { chaptersState.value = value }
    /**
     * find returns the first entry marked default. If none is marked, the current chapter is left
     * as it was rather than cleared. An empty list, as passed by resetState, selects nothing.
     */
    fun updateChapters(value: List<AudioTrack>) {
        setChapters(value)

        // Auto-select first default chapter if any
        value.find { it.isDefault }?.let {
            updateCurrentChapter(it)
        }
    }

    fun setCurrentChapter(value: AudioTrack?) { currentChapterState.value = value }
    fun updateCurrentChapter(value: AudioTrack?) = setCurrentChapter(value)

    fun setSubtitles(value: List<Subtitle>) { subtitlesState.value = value }
    /**
     * Same rule as updateChapters: the first default subtitle is selected, and with none the
     * previous selection stays.
     */
    fun updateSubtitles(value: List<Subtitle>) {
        setSubtitles(value)

        // Auto-select first default subtitle if any
        value.find { it.isDefault }?.let {
            updateSelectedSubtitle(it)
        }
    }
    fun setSelectedSubtitle(value: Subtitle?) { selectedSubtitleState.value = value }
    fun updateSelectedSubtitle(value: Subtitle?) = setSelectedSubtitle(value)


    private fun setPlaybackSpeed(value: Float) {
        playbackSpeedState.value = value
    }

    /**
     * Only one listener is held. A new call to setStateListener replaces the old one, and null
     * stops all notifications. Plain set* calls never notify.
     */
    private var stateListener: ((PlayerStateChange) -> Unit)? = null

    fun setStateListener(listener: ((PlayerStateChange) -> Unit)?) {
        stateListener = listener
    }

    /**
     * Writes the hidden flag directly, without the listener call that play and pause make.
     */
    fun setPlaying(value: Boolean) {
        setControlsHidden(value)
    }

    fun pause() {
        setControlsHidden(false)
        stateListener?.invoke(PlayerStateChange.ControlsHiddenChanged(isControlsHidden))
    }

    fun play() {
        setControlsHidden(true)
        stateListener?.invoke(PlayerStateChange.ControlsHiddenChanged(isControlsHidden))
    }

    /**
     * The listener receives the flag read after the write. For example, if the controls were
     * hidden, the call sends ControlsHiddenChanged(false).
     */
    fun togglePlayPause() {
        setControlsHidden(!isControlsHidden)
        stateListener?.invoke(PlayerStateChange.ControlsHiddenChanged(isControlsHidden))
    }

    /**
     * The isMuted guard keeps a second fadeIn from overwriting the saved volume with 0. For
     * example, at volume 0.7 the first call saves 0.7, sets the volume to 0 and mutes, and a
     * repeat call does nothing.
     */
    fun fadeIn() {
        if (!isMuted) {
            setPlaybackSpeed(volume)
            setVolume(0f)
            setMuted(true)
            stateListener?.invoke(PlayerStateChange.FadeChanged(isMuted))
        }
    }

    /**
     * Restores the volume saved by fadeIn or setVolumeClamped. Continuing the example, volume
     * returns to 0.7, the muted flag clears, and FadeChanged(false) is sent.
     */
    fun fadeOut() {
        if (isMuted) {
            setVolume(playbackSpeed)
            setMuted(false)
            stateListener?.invoke(PlayerStateChange.FadeChanged(isMuted))
        }
    }

    fun toggleFade() {
        if (isMuted) fadeOut() else fadeIn()
    }

    fun toggleLooping() {
        setLooping(!isLooping)
        stateListener?.invoke(PlayerStateChange.LoopingChanged(isLooping))
    }

    fun enableFullscreen() {
        setFullscreen(true)
        stateListener?.invoke(PlayerStateChange.FullscreenChanged(isFullscreen))
    }

    fun disableFullscreen() {
        setFullscreen(false)
        stateListener?.invoke(PlayerStateChange.FullscreenChanged(isFullscreen))
    }

    fun dismiss() {
        stateListener?.invoke(PlayerStateChange.Dismissed)
    }

    /**
     * Float equality is exact. The listener fires only when the stored value actually changes, so
     * repeated identical ticks send nothing.
     */
    fun updateProgress(value: Float) {
        if (progress != value) {
            setProgress(value)
            stateListener?.invoke(PlayerStateChange.ProgressChanged(progress))
        }
    }
    fun updateBufferedProgress(value: Float) {
        if (bufferedProgress != value) {
            setBufferedProgress(value)
            stateListener?.invoke(PlayerStateChange.BufferedProgressChanged(bufferedProgress))
        }
    }


    private var eventListener: ((PlayerEvent) -> Unit)? = null

    fun emitEvent(event: PlayerEvent) {
        eventListener?.invoke(event)
    }


    private val playlistFetcher = PlaylistFetcher()
    private val scope = CoroutineScope(ab.b() + aV.a())
    /**
     * Handle to the fetch most recently started by loadPlaylist. It stays null when the URL was
     * not recognised as HLS.
     */
    private var playlistJob: Job? = null

    /**
     * This must stay below the playlistFetcher, scope and playlistJob initializers. Kotlin runs
     * initializers in textual order, and loadPlaylist reads those fields.
     */
    init {
        loadPlaylist(source)
    }

    /**
     * Cancels any earlier fetch and clears all playlist state synchronously before anything else
     * happens. For a URL not recognised as HLS, the lists simply stay empty.
     */
    fun loadPlaylist(url: String) {
        playlistJob?.cancel()
        resetState()

        if (MediaUtils.isHlsPlaylist(url)) {
            playlistJob = scope.launch(MediaUtils.getIoDispatcher()) {
                try {
                    val playlist = playlistFetcher.fetch(url)

                    // The results are applied inside withContext(ab.b()), the same context element
                    // the scope was built with, instead of on the IO dispatcher used for the
                    // fetch. Chapters and subtitles get their default selection through the
                    // update* calls.
                    withContext(ab.b()) {
                        updateTracks(playlist.qualityOptions)
                        updateChapters(playlist.audioTracks)
                        updateSubtitles(playlist.subtitles)
                    }

                } catch (e: Exception) {
                    // A failed fetch is only printed, which leaves the lists empty from the
                    // earlier reset.
                    println("⚠️ Failed to fetch M3U8 data: ${e.message}")
                }
            }
        }
    }

    /**
     * Clears the selections before the lists. The empty lists passed to updateChapters and
     * updateSubtitles contain no default entry, so nothing is reselected.
     */
    fun resetState() {
        updateSelectedTrack(null)
        updateCurrentChapter(null)
        updateSelectedSubtitle(null)
        updateTracks(emptyList())
        updateChapters(emptyList())
        updateSubtitles(emptyList())
    }
}
