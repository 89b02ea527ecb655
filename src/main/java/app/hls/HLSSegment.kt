/*
 * Holds one HLS media segment's index, URL, length, start time and encryption IV.
 */
package app.hls

data class HLSSegment(
    val index: Int,
    val url: String,
    val duration: Double,
    val iv: ByteArray?,
    val isEncrypted: Boolean,
    val startTime: Double
)
