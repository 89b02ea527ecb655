package com.selvario.common.security

import com.selvario.models.ErrorDataResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** A security rule the server says this app or account breaks, with its explanation. */
data class SecurityEvent(val error: ErrorDataResponse?)

/** Reacts to security events, one at a time. */
interface SecurityHandler {
    fun handle(event: SecurityEvent)
    fun onEventHandled()
}

/** The stream of security events the checks find. */
object SecurityMonitor {

    private val _events = MutableSharedFlow<SecurityEvent>(extraBufferCapacity = 8)

    fun events(): Flow<SecurityEvent> = _events.asSharedFlow()

    fun report(event: SecurityEvent) {
        _events.tryEmit(event)
    }
}
