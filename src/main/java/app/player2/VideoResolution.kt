/*
 * Three named quality tiers, each with a label and maximum frame width and height.
 */
package app.player2

enum class VideoResolution(
    val label: String,
    val maxWidth: Int,
    val maxHeight: Int
) {
    LOW("low", 960, 540),
    MID("mid", 1280, 720),
    HIGH("high", 1920, 1080)
}
