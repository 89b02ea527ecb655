/*
 * One video's source URL, optional poster images, dimensions and length in milliseconds.
 */
package app.reels

data class ReelMedia(
    val url: String,
    val poster: String? = null,
    val posterLow: String? = null,
    val width: Int,
    val height: Int,
    val durationMs: Long
)
