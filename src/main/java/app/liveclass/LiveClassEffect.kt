package app.liveclass

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Swallows taps so they don't reach the content beneath the overlay.
internal object LiveClassEffect : PointerInputEventHandler {
    /**
     * The empty onTap still consumes each tap, so nothing beneath receives it.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { })
    }
}
