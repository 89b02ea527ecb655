package com.selvario.common.monitoring

import diagnostics.AppLog
import display.ExternalDisplayMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import services.ServiceLocator

/**
 * Watches what the institute monitors while the app runs: it starts the device check (the
 * institute's policy for a second screen) and logs a second screen coming and going.
 */
object MonitoringService {

    private var scope: CoroutineScope? = null

    fun start() {
        if (scope != null) return
        val started = CoroutineScope(Dispatchers.IO + SupervisorJob() + AppLog.exceptionHandler())
        scope = started
        // Made on first use, the policy service asks the server for the policy at once.
        started.launch { ServiceLocator.policyService() }
        started.launch {
            ExternalDisplayMonitor.detected.drop(1).collect { detected ->
                AppLog.log("I", "Monitoring", "second screen ${if (detected) "connected" else "disconnected"}")
            }
        }
    }
}
