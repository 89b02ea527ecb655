package com.selvario

import aK.Key
import aK.KeyEvent
import aK.key
import overlay.InputGuard

/**
 * Preview key filter of the main window.
 */
object ShouldCoverFilter {

    /**
     * Returns true when the key event is to be consumed: always while all keys are blocked,
     * otherwise for the guarded keys, or any key while the keyboard is not allowed, if the
     * input guard consumes it.
     */
    fun shouldCover(event: KeyEvent): Boolean {
        // Returning true consumes the event. T and U go to the guard even when the keyboard is
        // allowed.
        return blocksAllKeys() ||
            ((event.key == Key.T || event.key == Key.U || !isKeyboardAllowed(keyboardState())) &&
                InputGuard.shouldConsume(event))
    }
}
