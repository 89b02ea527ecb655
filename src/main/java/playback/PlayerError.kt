/*
 * Failure kinds of the desktop player, each carrying the text to show.
 */
package playback

/** Why the desktop player could not play. */
sealed class PlayerError(val message: String) {
    /**
     * The one kind with a fixed message.
     */
    object VlcNotFound : PlayerError("The video player is not available on this computer")
    class InitError(message: String) : PlayerError(message)
    class PlaybackError(message: String) : PlayerError(message)
    class EventError(message: String) : PlayerError(message)
}
