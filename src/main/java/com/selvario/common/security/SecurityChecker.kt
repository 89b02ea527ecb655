package com.selvario.common.security

import app.status.StatusRefresher
import com.selvario.SecurityWatch
import diagnostics.AppLog
import network.AuthApi
import network.EnrollResult
import platform.lastErrorResponse

/**
 * Checks with the institute's server, while the app runs, that this version and account may still
 * be used; a violation takes the app to its security screen.
 */
class SecurityChecker(private val api: AuthApi, private val refresher: StatusRefresher) {

    /** Handles the events the checks report until the caller's scope ends. */
    suspend fun monitor() = SecurityWatch(object : SecurityHandler {
        override fun handle(event: SecurityEvent) {
            AppLog.log("W", "Security", "violation: ${event.error?.message ?: "no details"}")
            lastErrorResponse().value = event.error
        }

        override fun onEventHandled() {
            refresher.refresh()
        }
    })()

    /** One check; the server's answer "security" is reported as an event. */
    suspend fun check() {
        val result = api.status()
        if (result is EnrollResult.Success && result.data?.status == "security") {
            SecurityMonitor.report(SecurityEvent(result.data.error))
        }
    }
}
