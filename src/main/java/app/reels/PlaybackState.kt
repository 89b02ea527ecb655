/*
 * Four playback states a player can be in: idle, prepared, playing and paused.
 */
package app.reels

enum class PlaybackState { IDLE, PREPARED, PLAYING, PAUSED }
