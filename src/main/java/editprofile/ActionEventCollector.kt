package editprofile

import events.ChapterEvent
import kotlinx.coroutines.flow.FlowCollector

private class ActionEventCollector(private val onCancelled: () -> Unit) : FlowCollector<ChapterEvent> {
    override suspend fun emit(event: ChapterEvent) {
        // Only ClosedEvent triggers the callback; every other event is silently dropped.
        if (event is ChapterEvent.ClosedEvent) onCancelled()
    }
}
