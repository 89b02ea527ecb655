/*
 * Maps each quality level to a lowercase label and maximum render dimensions, so MID gives mid
 * with 1280 by 720.
 */
package app.hls

enum class VideoQuality {
    // Maps a quality → maximum rendering dimensions (always 16:9).
    LOW,
    MID,
    HIGH;

    val label: String = name.lowercase()

    val maxWidth: Int
        get() = when (this) {
            LOW -> 960
            MID -> 1280
            HIGH -> 1920
        }

    val maxHeight: Int
        get() = when (this) {
            LOW -> 540
            MID -> 720
            HIGH -> 1080
        }
}
