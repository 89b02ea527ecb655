package display

import diagnostics.AppLog
import java.awt.GraphicsEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Watches the computer's screens: more than one means a monitor, projector or TV is connected.
 */
object DisplayMonitor {

    private const val POLL_MILLIS = 2_000L

    /** The number of screens; 0 where there is no display. */
    var screenCount: () -> Int = {
        if (GraphicsEnvironment.isHeadless()) 0
        else runCatching { GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.size }.getOrDefault(1)
    }

    fun init() {
        update()
    }

    /** Polls the screens until [scope] ends. */
    fun watch(scope: CoroutineScope) {
        scope.launch {
            while (isActive) {
                delay(POLL_MILLIS)
                update()
            }
        }
    }

    internal fun update() {
        val count = screenCount()
        val external = count > 1
        if (ExternalDisplayMonitor.state.value != external) {
            AppLog.log("I", "Display", "screens=$count -> second screen ${if (external) "CONNECTED" else "not connected"}")
        }
        ExternalDisplayMonitor.state.value = external
    }
}

/** Whether a second screen is connected, as [DisplayMonitor] last saw it. */
object ExternalDisplayMonitor {
    internal val state = MutableStateFlow(false)
    val detected: StateFlow<Boolean> = state.asStateFlow()
}
