/*
 * Flow collector that runs onDelete only for Action events of kind ACCOUNT_DELETED and ignores
 * every other event.
 */
package app.profile

import events.ChapterEvent
import events.ChapterEventKind
import kotlinx.coroutines.flow.FlowCollector

class DeleteEventCollector(private val onDelete: () -> Unit) : FlowCollector<ChapterEvent> {
    override suspend fun emit(value: ChapterEvent) {
        if (value is ChapterEvent.Action) {
            when (value.kind) {
                ChapterEventKind.ACCOUNT_DELETED -> onDelete()
                else -> {}
            }
        }
    }
}
