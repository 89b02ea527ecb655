package app.videoviewer

import androidx.compose.runtime.Composable
import app.player.model.WatermarkConfig
import com.selvario.models.ScreenType

/**
 * What a video viewer hands app.player.PlayerStateFactory for its player: the kind of screen, the
 * media, and the extras that kind lays over the video (an overlay, or the screen's parameters and
 * a moving watermark).
 */
class VideoViewerParams(
    private val screenType: ScreenType,
    private val media: MediaItem,
    private val overlay: (@Composable () -> Unit)? = null,
    private val screenParams: Map<String, String> = emptyMap(),
    private val watermarkConfig: WatermarkConfig? = null,
) {
    fun screenType(): ScreenType = screenType
    fun media(): MediaItem = media
    fun overlay(): (@Composable () -> Unit)? = overlay
    fun screenParams(): Map<String, String> = screenParams
    fun watermarkConfig(): WatermarkConfig? = watermarkConfig
}
