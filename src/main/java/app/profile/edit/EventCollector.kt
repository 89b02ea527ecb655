/*
 * Collects chapter events and calls onClosed for each ClosedEvent, ignoring every other event
 * type.
 */
package app.profile.edit

import app.chapter.ChapterEvent
import kotlinx.coroutines.flow.FlowCollector

internal class EventCollector(
    val onClosed: () -> Unit,
) : FlowCollector<ChapterEvent> {
    override suspend fun emit(value: ChapterEvent) {
        if (value is ChapterEvent.ClosedEvent) {
            onClosed()
        }
    }
}
