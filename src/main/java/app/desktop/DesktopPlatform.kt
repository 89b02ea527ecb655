/*
 * Classifies the running platform and adds keyboard selection on desktop targets. compactPlatform
 * is true only on Windows, macOS and Linux, and widePlatform also counts the web.
 * applyDesktopSelection leaves the modifier unchanged elsewhere. On desktop targets it calls
 * onSelect when Enter or Space is pressed with no modifier keys while the modifier is enabled.
 */
package app.desktop

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import platform.Platform
import platform.currentPlatform

/**
 * Evaluated once when the file's properties are first initialised, not on each read.
 */
val compactPlatform: Boolean = currentPlatform().let { variant ->
    variant == Platform.WINDOWS ||
        variant == Platform.MACOS ||
        variant == Platform.LINUX
}

val widePlatform: Boolean = compactPlatform ||
    currentPlatform() == Platform.WEB

fun applyDesktopSelection(
    modifier: Modifier,
    enabled: Boolean,
    onSelect: () -> Unit
): Modifier {
    if (!compactPlatform) {
        return modifier
    }

    return modifier.onPreviewKeyEvent { event ->
        val backingEvent = event
        val handledKey = backingEvent.key == Key.Enter ||
            backingEvent.key == Key.Spacebar
        if (
            handledKey &&
            !backingEvent.isShiftPressed &&
            !backingEvent.isCtrlPressed &&
            !backingEvent.isAltPressed &&
            !backingEvent.isMetaPressed
        ) {
            // Only the key-down event calls onSelect, so a single press and release fires it once.
            if ((
                    backingEvent.type ==
                    KeyEventType.KeyDown
                ) && enabled
            ) {
                onSelect()
            }
            // Plain Enter and Space are consumed for both down and up events even when the
            // modifier is disabled, so other handlers never see them. Combinations with a modifier
            // key return false and pass through.
            true
        } else {
            false
        }
    }
}
