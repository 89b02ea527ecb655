package app.profile

import app.events.ProfileEvent
import app.events.ProfileEventKind
import kotlinx.coroutines.flow.FlowCollector

/**
 * Subscriber that collects flow event emissions.
 *
 * A `Done` event of kind `L` invokes [onDone].
 */
private class EventCollector(private val onDone: () -> Unit) : FlowCollector<ProfileEvent> {
    override suspend fun emit(e: ProfileEvent) {
        // Other events, and Done events of any other kind, are ignored with no effect.
        if (e is ProfileEvent.Done && e.kind == ProfileEventKind.L) onDone()
    }
}
