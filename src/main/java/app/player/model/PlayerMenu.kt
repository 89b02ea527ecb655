package app.player.model

/**
 * Player menu types.
 */
enum class PlayerMenu {
    /**
     * NONE is declared first, so its ordinal is 0.
     */
    NONE,
    SPEED,
    QUALITY,
    AUDIO_TRACK,
    SUBTITLES
}
