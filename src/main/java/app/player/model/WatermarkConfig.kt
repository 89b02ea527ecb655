package app.player.model

import androidx.compose.runtime.Composable

/**
 * Configuration for watermark display.
 */
data class WatermarkConfig(
    val content: @Composable () -> Unit,
    val stayDelay: Long,
    val hideDelay: Long
)
