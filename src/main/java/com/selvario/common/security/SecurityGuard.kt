package com.selvario.common.security

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The reason protected playback must pause now (a screen recorder, a lost lock), or null. */
object SecurityGuard {
    private val reason = MutableStateFlow<String?>(null)

    fun pauseReason(): StateFlow<String?> = reason
}
