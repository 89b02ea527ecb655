/*
 * Bundles composable watermark content with two delays stored as Long values.
 */
package app.platform

import androidx.compose.runtime.Composable

data class WatermarkConfig(
    val content: @Composable () -> Unit,
    val stayDelay: Long,
    val hideDelay: Long,
)
