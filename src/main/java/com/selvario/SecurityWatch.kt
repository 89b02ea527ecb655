/*
 * Collects SecurityMonitor events, passing each one to handle and then calling onEventHandled.
 */
package com.selvario

import com.selvario.common.security.SecurityHandler
import com.selvario.common.security.SecurityMonitor

class SecurityWatch(private val handler: SecurityHandler) {
    suspend operator fun invoke() = SecurityMonitor.events().collect { event ->
        handler.handle(event)
        // This call is skipped if handle throws, and the exception also ends the collection.
        handler.onEventHandled()
    }
}
