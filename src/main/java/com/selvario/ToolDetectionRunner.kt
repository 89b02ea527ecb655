package com.selvario

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import app.desktop.FocusManager

/**
 * Pointer handler of the main window: keeps [FocusManager] told where the pointer is,
 * or null once the pointer has left the window.
 */
object ToolDetectionRunner : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                // The Initial pass sees each event before child handlers can consume it.
                val event = awaitPointerEvent(PointerEventPass.Initial)
                val position = if (event.type == PointerEventType.Exit) {
                    null
                } else {
                    // An event without changes also reports null.
                    event.changes.firstOrNull()?.position
                }
                FocusManager.setViewportProvider(position)
            }
        }
    }
}
