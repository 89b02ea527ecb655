package com.selvario

import aM.PointerEventPass
import aM.PointerEventType
import aM.PointerInputEventHandler
import aM.PointerInputScope
import overlay.InputGuard

/**
 * Pointer handler of the main window: keeps [InputGuard] told where the pointer is,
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
                InputGuard.setState(position)
            }
        }
    }
}
