/*
 * Declares eight speed options, ordered from X0_25 up to X2.
 */
package app.player.model

/**
 * Playback speed options.
 */
enum class PlaybackSpeed {
    X0_25,
    X0_5,
    X0_75,
    X1,
    X1_25,
    X1_5,
    X1_75,
    X2
}
