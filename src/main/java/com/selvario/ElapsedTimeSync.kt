package com.selvario

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * A single object instance serves every scope it is invoked on.
 */
object ElapsedTimeSync : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectTapGestures { ignoreTap(it) }
    private fun ignoreTap(position: Offset) {}
}
