package app.player.model

/**
 * Video fit modes.
 */
enum class VideoFit { FIT, FILL }
