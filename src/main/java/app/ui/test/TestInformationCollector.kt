/*
 * Turns UiEvent values from a flow into calls on callbacks that the caller supplies. Because it is
 * a FlowCollector, it can be passed straight to collect. Question, answer and text video events
 * fill any missing values from the current test information. PDF and progress selections pass
 * their id and title parameters through. Events of any other kind or type are ignored.
 */
package app.ui.test

import androidx.compose.runtime.State
import com.selvario.models.TestInformationData
import events.UiEvent
import events.VideoEventType
import kotlinx.coroutines.flow.FlowCollector

/**
 * The state is read again at each event, so the callbacks get the test information that is current
 * at that moment, not the information from construction.
 */
internal class TestInformationCollector(
    private val onQuestionEvent: (String, String, Boolean) -> Unit,
    private val onAnswerEvent: (String, Boolean, String, String?) -> Unit,
    private val colors: AppColors,
    private val onTextEvent: (String) -> Unit,
    private val onPdfSelected: (String, String) -> Unit,
    private val onProgressSelected: (String, String) -> Unit,
    private val state: State<ChapterBookmarkViewModel>
) : FlowCollector<UiEvent> {
    override suspend fun emit(value: UiEvent) {
        handleEvent(value)
    }

    suspend fun handleEvent(event: events.UiEvent) {
        when (event) {
            is events.UiEvent.VideoEvent -> when (event.type) {
                VideoEventType.QUESTION -> {
                    // A missing event value becomes an empty string, and a missing completion
                    // status becomes false.
                    onQuestionEvent(
                        event.value ?: "",
                        // Falls back to the description when the test has no name
                        state
                            .value
                            .testInformation?.name
                            ?: state
                                .value
                                .testInformation?.description
                            ?: "",
                        state
                            .value
                            .testInformation?.isCompleted
                            ?: false,
                    )
                }

                VideoEventType.ANSWER -> {
                    // The answer text falls back to the test title, then to colors.defaultTitle().
                    // The flag is always true, and the title is also passed, possibly null, as the
                    // last argument.
                    onAnswerEvent(
                        event.value
                            ?: state
                                .value
                                .testInformation?.title
                            ?: colors.defaultTitle(),
                        true,
                        state
                            .value
                            .testInformation?.name
                            ?: state
                                .value
                                .testInformation?.description
                            ?: "",
                        state
                            .value
                            .testInformation?.title
                    )
                }

                VideoEventType.TEXT -> onTextEvent(event.value ?: "")
                else -> {}
            }

            is events.UiEvent.VideoEventSelected -> when (event.type) {
                // Missing id or title keys become empty strings, so the callback still runs
                // without them.
                VideoEventType.PDF ->
                    onPdfSelected(
                        event.params["id"] ?: "",
                        event.params["title"] ?: ""
                    )

                VideoEventType.PROGRESS ->
                    onProgressSelected(
                        event.params["id"] ?: "",
                        event.params["title"] ?: ""
                    )

                else -> {}

            }

            else -> {}
        }
    }

}
