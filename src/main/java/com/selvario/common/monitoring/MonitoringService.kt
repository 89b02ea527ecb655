package com.selvario.common.monitoring

import diagnostics.AppLog
import display.ExternalDisplayMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Watches what the institute monitors while the app runs: a second screen coming and going.
 */
object MonitoringService {

    private var scope: CoroutineScope? = null

    fun start() {
        if (scope != null) return
        val started = CoroutineScope(Dispatchers.IO + SupervisorJob() + AppLog.exceptionHandler())
        scope = started
        started.launch {
            ExternalDisplayMonitor.detected.drop(1).collect { detected ->
                AppLog.log("I", "Monitoring", "second screen ${if (detected) "connected" else "disconnected"}")
            }
        }
    }
}
