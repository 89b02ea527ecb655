/*
 * Turns chapter events from a flow into navigation calls. Each emitted value goes to handleEvent,
 * which goes back on a close event and opens course detail only for course-kind selections that
 * carry a target. Every other event is dropped.
 */
package app.instructor

import events.ChapterEvent
import events.ChapterEvent.ClosedEvent
import events.ChapterEvent.CourseSelectedEvent
import events.ChapterEventKind
import kotlinx.coroutines.flow.FlowCollector

internal class InstructorEventCollector(
    private val goSystemBack: () -> Unit,
    private val goCourseDetail: (String, String?) -> Unit
) : FlowCollector<ChapterEvent> {

    override suspend fun emit(value: ChapterEvent) {
        handleEvent(value)
    }

    suspend fun handleEvent(event: ChapterEvent) {
        when (event) {
            is ClosedEvent -> goSystemBack()
            is CourseSelectedEvent -> {
                when (event.kind) {
                    ChapterEventKind.COURSE -> {
                        val courseId = event.target
                        // A course selection without a target leads nowhere.
                        if (courseId != null) {
                            goCourseDetail(courseId, "COURSE")
                        }
                    }
                    else -> { }
                }
            }
            else -> { }
        }
    }
}
