package app.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.player.model.PlaybackSpeed
import app.player.model.PlayerConfig
import app.player.model.VideoFit
import app.player.model.WatermarkConfig
import app.player2.AudioOption
import app.player2.PlaylistTrack
import app.player2.SubTitleOption
import app.videoviewer.MediaItem
import com.selvario.models.DrmConfig
import com.selvario.models.ScreenType

/**
 * The embedded player's state, shared by the VLC surface (app.player2.CMPlayer), the controls
 * (app.playercontrols) and the screen that shows it: what plays, whether it is paused, where it
 * is, the picked speed, fit and tracks, and the seek the user asked for. Times are in seconds.
 * A viewer's state (made by [PlayerStateFactory]) also holds its screen's extras and the
 * [config] it plays with, whose watermark is the one it was handed.
 */
class BottomSheet(
    mainUrl: String,
    autoPlay: Boolean = true,
    videoFit: VideoFit = VideoFit.FIT,
    val loop: Boolean = false,
    private val title: String = mainUrl,
    val headers: Map<String, String>? = null,
    val drmConfig: DrmConfig? = null,
    val overlay: (@Composable () -> Unit)? = null,
    val screen: ScreenType = ScreenType.PLAIN,
    val screenParams: Map<String, String> = emptyMap(),
    val config: PlayerConfig = PlayerConfig(),
) {
    constructor(
        media: MediaItem,
        videoFit: VideoFit,
        overlay: (@Composable () -> Unit)? = null,
        screen: ScreenType = ScreenType.PLAIN,
        screenParams: Map<String, String> = emptyMap(),
        watermarkConfig: WatermarkConfig? = null,
        config: PlayerConfig,
    ) : this(
        mainUrl = media.url(), videoFit = videoFit, drmConfig = media.contentProtectionInfo(), overlay = overlay,
        screen = screen, screenParams = screenParams, config = config.copy(watermark = watermarkConfig ?: config.watermark),
    )

    var url by mutableStateOf(mainUrl)
    var isPaused by mutableStateOf(!autoPlay)
    var isMuted by mutableStateOf(false)
    var isBuffering by mutableStateOf(true)
    var bufferedProgress by mutableStateOf(0f)
    var isSliding by mutableStateOf(false)
    /** The last seek asked for; CMPlayer seeks when it changes. */
    var seekTarget by mutableStateOf<Float?>(null)
    var currentTime by mutableStateOf(0f)
    var totalTime by mutableStateOf(0f)
    var errorMessage by mutableStateOf<String?>(null)
    var qualityList by mutableStateOf<List<PlaylistTrack>>(emptyList())
    var audioList by mutableStateOf<List<AudioOption>>(emptyList())
    var subtitleList by mutableStateOf<List<SubTitleOption>>(emptyList())
    private var fitState by mutableStateOf(videoFit)
    private var fullScreenState by mutableStateOf(false)
    private var speedState by mutableStateOf(PlaybackSpeed.X1)
    private var qualityState by mutableStateOf<PlaylistTrack?>(null)
    private var audioTrackState by mutableStateOf<AudioOption?>(null)
    private var subtitleState by mutableStateOf<SubTitleOption?>(null)
    private var pending: Float? = null
    private var active by mutableStateOf(true)

    fun title(): String = title
    fun progressKey(): String = title
    fun isActive(): Boolean = active
    fun isPlaying(): Boolean = !isPaused
    fun togglePlayPause() { isPaused = !isPaused }

    /** Audio began elsewhere: the video gives way. */
    fun onAudioEvent() { isPaused = true }

    /** The close action of the top bar: the video stops and gives way. */
    fun hide() {
        isPaused = true
        active = false
    }

    fun dispose() = hide()

    fun isTopBarEnabled(): Boolean = false
    fun isFullScreen(): Boolean = fullScreenState
    fun isFullscreen(): Boolean = fullScreenState
    fun setFullScreen(value: Boolean) { fullScreenState = value }
    fun fit(): VideoFit = fitState
    fun setFit(value: VideoFit) { fitState = value }
    fun speed(): PlaybackSpeed = speedState
    fun setSpeed(value: PlaybackSpeed) { speedState = value }
    fun qualities(): List<PlaylistTrack> = qualityList
    fun audioTracks(): List<AudioOption> = audioList
    fun subtitles(): List<SubTitleOption> = subtitleList
    fun selectedQuality(): PlaylistTrack? = qualityState
    fun selectedAudioTrack(): AudioOption? = audioTrackState
    fun selectedSubtitle(): SubTitleOption? = subtitleState

    /** The "Auto" row (value 0.0) clears the pick. */
    fun setQuality(value: PlaylistTrack?) { qualityState = value?.takeIf { it.value != 0.0 } }
    fun setAudioTrack(value: AudioOption?) { audioTrackState = value }

    /** The "Off" row (no track id) turns subtitles off. */
    fun setSubtitle(value: SubTitleOption?) { subtitleState = value?.takeIf { it.trackId.isNotEmpty() } }

    fun startSeeking() { isSliding = true }

    fun seekTo(seconds: Float) {
        val target = if (totalTime > 0f) seconds.coerceIn(0f, totalTime) else seconds.coerceAtLeast(0f)
        currentTime = target
        seekTarget = target
        isSliding = false
    }

    fun currentPosition(): Float = currentTime
    fun position(): Float = currentTime
    fun duration(): Float = totalTime
    fun volume(): Float = if (isMuted) 0f else 1f
    fun toggleMute() { isMuted = !isMuted }
    fun selectedChapter(): String = title
    fun pendingProgress(): Float? = pending
    fun setPendingProgress(value: Float?) { pending = value }

    /** The rate VLC plays at for the picked speed. */
    fun rate(): Float = when (speedState) {
        PlaybackSpeed.X0_25 -> 0.25f
        PlaybackSpeed.X0_5 -> 0.5f
        PlaybackSpeed.X0_75 -> 0.75f
        PlaybackSpeed.X1 -> 1f
        PlaybackSpeed.X1_25 -> 1.25f
        PlaybackSpeed.X1_5 -> 1.5f
        PlaybackSpeed.X1_75 -> 1.75f
        PlaybackSpeed.X2 -> 2f
    }
}
