package com.selvario.common.security

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Whether the screen is being recorded, as [CaptureGuard] last saw it. */
object ScreenCaptureMonitor {
    internal val state = MutableStateFlow(false)
    val isCaptured: StateFlow<Boolean> = state.asStateFlow()
}
