/*
 * Holds one fixed composable lambda per reel slot: the player slot calls ReelLoader, while the
 * controls and overlay slots ignore their arguments and draw nothing.
 */
package app.reels

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal object ReelsPlayerSingletons {
    val playerLambda: @Composable BoxScope.() -> Unit = {
        ReelLoader()
    }

    val controlsLambda: @Composable BoxScope.(
        page: ReelCustomPage,
        isActive: Boolean
    ) -> Unit = { _, _ -> }

    val overlayLambda: @Composable BoxScope.(
        modifier: OverlayModifier,
        state: OverlayState
    ) -> Unit = { _, _ -> }
}
