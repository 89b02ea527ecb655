package app.test.taking

import events.TestEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for test terminal events.
 * Handles: CourseSelected → forwards the course id with the session's title and id; Closed → onClosed.
 */
internal class TestEventCollector(
    private val onCourseSelected: (courseId: String, testTitle: String, testId: String?) -> Unit,
    private val session: TestSession,
    private val onClosed: () -> Unit
) : FlowCollector<TestEvent> {
    override suspend fun emit(value: TestEvent) {
        // A CourseSelected with a null courseId throws here. A null title is sent as "Test", and
        // testId may be null. Other events are ignored.
        when (value) {
            is TestEvent.CourseSelected -> onCourseSelected(value.courseId!!, session.title ?: "Test", session.testId)
            is TestEvent.Closed -> onClosed()
            else -> {}
        }
    }
}
