/*
 * Maps viewer parameters and a player config to a BottomSheet, choosing which optional fields to
 * fill based on the screen type. Every branch passes the same media, VideoFit.FIT and config, and
 * only the overlay and watermark cases add extra data.
 */
package app.player

import app.player.model.VideoFit
import app.videoviewer.VideoViewerParams
import app.player.model.PlayerConfig
import com.selvario.models.ScreenType

/**
 * Factory for creating player state based on screen type.
 */
object PlayerStateFactory {

    fun createState(params: VideoViewerParams, config: PlayerConfig): BottomSheet {
        return when (params.screenType()) {
            // Overlay screens carry the overlay from params, but the screen type itself is not
            // passed here.
            ScreenType.WITH_OVERLAY -> {
                BottomSheet(
                    media = params.media(),
                    videoFit = VideoFit.FIT,
                    overlay = params.overlay(),
                    config = config
                )
            }
            // Watermark screens pass the screen type explicitly, along with its screen params and
            // watermark config.
            ScreenType.WITH_WATERMARK -> {
                BottomSheet(
                    media = params.media(),
                    videoFit = VideoFit.FIT,
                    screen = ScreenType.WITH_WATERMARK,
                    screenParams = params.screenParams(),
                    watermarkConfig = params.watermarkConfig(),
                    config = config
                )
            }
            else -> {
                // Any other screen type gets only the shared fields.
                BottomSheet(
                    media = params.media(),
                    videoFit = VideoFit.FIT,
                    config = config
                )
            }
        }
    }
}
