/*
 * Gathers the player's playback, queue, sleep-timer and close callbacks into one value for the UI
 * to call; callers pass only the actions they handle.
 */
package app.audio.ui

import com.selvario.audio.AudioTrack

/**
 * Bundle of callbacks that the player UI invokes. Every callback defaults
 * to a no-op.
 */
class PlayerControls(
    val toggleAction: () -> Unit = {},
    val nextAction: () -> Unit = {},
    val previousAction: () -> Unit = {},
    val seekToAction: (Long) -> Unit = {},
    val skipBackAction: () -> Unit = {},
    val skipForwardAction: () -> Unit = {},
    val setSpeedAction: (Float) -> Unit = {},
    val cycleRepeatAction: () -> Unit = {},
    val sleepInAction: (Int) -> Unit = {},
    val sleepAtEndAction: () -> Unit = {},
    val jumpToAction: (Int) -> Unit = {},
    val removeAtAction: (Int) -> Unit = {},
    val favouriteAction: (AudioTrack) -> Unit = {},
    val closeAction: () -> Unit = {},
) {
    companion object {
        @JvmField
        var sharedIndex: Int = 0
    }
}
