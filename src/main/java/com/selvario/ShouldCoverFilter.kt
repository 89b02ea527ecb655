package com.selvario

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import app.desktop.FocusManager

/**
 * Preview key filter of the main window.
 */
object ShouldCoverFilter {

    /**
     * Returns true when the key event is to be consumed: always while all keys are blocked,
     * otherwise for the page keys, or any key while no text field takes the keyboard, if the
     * page scrolling consumes it.
     */
    fun shouldCover(event: KeyEvent): Boolean {
        // Returning true consumes the event. Page Up and Page Down scroll the page even while a
        // text field takes the keyboard.
        return blocksAllKeys() ||
            ((event.key == Key.PageUp || event.key == Key.PageDown || !isKeyboardAllowed(keyboardState())) &&
                FocusManager.onKeyEvent(event))
    }
}
