/*
 * Collects chapter events and routes them to three callbacks. A close event calls onClosed. A
 * payload event of kind NAVIGATE or INDEXED reads its string params and calls onNavigate or
 * onIndexed. Every other event or kind is ignored.
 */
package ui.test.score

import event.ChapterEvent
import event.ChapterEventKind
import iq.g

// Navigation event collector
internal  class NavigationEventCollector(
    private val onClosed: () -> Unit,
    private val onNavigate: (String, String, String) -> Unit,
    private val onIndexed: (String, Int) -> Unit
) : g<ChapterEvent> {
    override suspend fun emit(value: ChapterEvent) { when (value) {
        is ChapterEvent.ClosedEvent -> onClosed()
        is ChapterEvent.ChapterEventPayload -> {
            when (value.kind()) {
                ChapterEventKind.NAVIGATE -> {
                    // A missing param becomes an empty string.
                    val title = value.params()["title"] ?: ""
                    val id = value.params()["id"] ?: ""
                    val secondId = value.params()["second_id"] ?: ""
                    onNavigate(title, id, secondId)
                }
                ChapterEventKind.INDEXED -> {
                    val id = value.params()["id"] ?: ""
                    // A second_id that is missing or not numeric becomes 1, so "abc" gives 1.
                    val secondId = value.params()["second_id"]?.toIntOrNull() ?: 1
                    onIndexed(id, secondId)
                }
                else -> {}
            }
        }
        else -> {}
    } }
}
