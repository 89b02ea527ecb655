package app.hls

import kotlinx.serialization.Serializable

/**
 * One variant of an HLS master playlist: its bandwidth in bits per second, a label such as
 * "720p" and the variant playlist's URL. The quality pickers read the bandwidth as [value];
 * 0.0 stands for "Auto".
 */
@Serializable
data class QualityOption(
    val bandwidth: Double,
    val label: String,
    val url: String,
) {
    val value: Double get() = bandwidth
}
