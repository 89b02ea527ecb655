/*
 * Routes ChapterEvent values from a flow to caller-supplied callbacks, serving as the
 * FlowCollector for a collect call. Course-selection events are resolved against the test
 * information in the bookmark view model state, which is read again on each emission. Payload
 * events take their id and title from a string map. Other kinds and event types are ignored.
 */
package ui.testinstruction

import androidx.compose.runtime.State
import com.selvario.models.TestInformationData
import events.ChapterEvent
import events.ChapterEventKind
import kotlinx.coroutines.flow.FlowCollector

internal class EventCollector(
    private val onStart: (testId: String, title: String, isRetake: Boolean) -> Unit,
    private val onResume: (testId: String, inProgress: Boolean, title: String, solutionId: String?) -> Unit,
    private val viewModel: TestTakingViewModel,
    private val onToast: (String) -> Unit,
    private val onSolution: (testId: String, title: String) -> Unit,
    private val onLeaderboard: (testId: String, title: String) -> Unit,
    private val viewModelState: State<ChapterBookmarkViewModel>
) : FlowCollector<ChapterEvent> {

    override suspend fun emit(value: ChapterEvent) {

        when (value) {
            is ChapterEvent.CourseSelectedEvent -> {
                // May be null, in which case titles fall back to an empty string.
                val info: TestInformationData? = viewModelState.value.testInformation
                when (value.kind) {
                    // The retake flag is true only when the info reports completion; a null info
                    // gives false.
                    ChapterEventKind.START_TEST -> onStart(
                        value.id ?: "",
                        info?.title ?: info?.fallbackTitle ?: "",
                        info?.isCompleted == true
                    )

                    ChapterEventKind.RESUME_TEST -> {
                        // The id falls back from the event id to the info's solution id, then to
                        // the view model's current id; for example, a null event id with null info
                        // yields viewModel.currentId.
                        val id = value.id ?: (info?.solutionId ?: viewModel.currentId)
                        val title = info?.title ?: info?.fallbackTitle ?: ""
                        onResume(id, true, title, info?.solutionId)
                    }

                    // The event's id field carries the toast text here.
                    ChapterEventKind.SHOW_TOAST ->
                        onToast(value.id ?: "")

                    else -> Unit
                }
            }

            is ChapterEvent.ChapterEventPayload -> {
                when (value.kind) {
                    // Missing map keys become empty strings.
                    ChapterEventKind.VIEW_SOLUTION -> onSolution(
                        value.payload["id"] ?: "",
                        value.payload["title"] ?: ""
                    )

                    ChapterEventKind.VIEW_LEADERBOARD ->
                        onLeaderboard(
                            value.payload["id"] ?: "",
                            value.payload["title"] ?: ""
                        )

                    else -> Unit
                }
            }

            else -> Unit
        }
    }
}
