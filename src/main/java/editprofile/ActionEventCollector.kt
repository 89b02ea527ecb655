package editprofile

import app.events.ProfileEvent
import kotlinx.coroutines.flow.FlowCollector

private class ActionEventCollector(private val onCancelled: () -> Unit) : FlowCollector<ProfileEvent> {
    override suspend fun emit(event: ProfileEvent) {
        // Only Cancelled triggers the callback; every other event is silently dropped.
        if (event is ProfileEvent.Cancelled) onCancelled()
    }
}
