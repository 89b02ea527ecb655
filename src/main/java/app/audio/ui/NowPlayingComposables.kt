/*
 * Provides one cached composable lambda that draws the rounded GraphicEq icon, tinted with
 * AppColors.iconTint and given no content description, so accessibility services skip it.
 */
package app.audio.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
private fun AudioNowPlangyIcon() {
    Icon(
        imageVector = Icons.Rounded.GraphicEq,
        contentDescription = null,
        tint = AppColors.iconTint,
    )
}

object NowPlayingComposables {
    private val cachedLambda: @Composable () -> Unit = @Composable {
        AudioNowPlangyIcon()
    }

    val lambda: (@Composable () -> Unit)
        get() = cachedLambda
}
