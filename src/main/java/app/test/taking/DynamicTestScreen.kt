/*
 * Renders the test-taking screen from DynamicTestViewModel's state and turns user actions into
 * view-model calls. Answers are not held in the UI; they are read from the view model's picked and
 * typed maps, keyed by question number. Navigation happens only through the view model's one-shot
 * events, which are collected here. The submit confirmation and the practice notice are local
 * dialog flags. Errors come from state and are shown in ErrorDialog.
 */
package app.test.taking

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.ErrorDialog
import com.selvario.components.text.STextView
import fI.CenterAlignedAppBar
import org.koin.compose.viewmodel.koinViewModel

/**
 * Answers the attempt in progress one question at a time, with a palette of all the questions.
 * Submitting hands the answers in and opens the attempt's score; a question's picture opens full
 * size.
 */
@Composable
fun DynamicTestScreen(
    viewModel: DynamicTestViewModel = koinViewModel(),
    onNavigateToScore: (testId: String, attemptId: String, title: String) -> Unit = { _, _, _ -> },
    onNavigateToFullPhoto: (String) -> Unit = {},
    onSubmitSuccess: () -> Unit = {},
) {
    // Collection pauses while the screen's lifecycle is below STARTED, so state changes made in
    // the background appear on resume.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Held with remember, so it survives recomposition but not recreation of the composition.
    var confirmSubmit by remember { mutableStateOf(false) }
    // A practice attempt says so once when its paper comes, and again from the Practice badge.
    var practiceInfo by remember { mutableStateOf(false) }
    // Keyed on the flag, so the effect first runs with a null paper and does nothing. It opens the
    // notice once the value turns true. A reload that keeps the same value does not reopen it.
    LaunchedEffect(state.paper?.practiceMode) {
        if (state.paper?.practiceMode == true) practiceInfo = true
    }

    // Keyed on Unit, so one collector runs for the composition's lifetime. The events come from a
    // buffered channel, so each event is handled once, even if it was sent before collection
    // began.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is DynamicTestEvent.GoScore -> onNavigateToScore(event.testId, event.attemptId, event.title)
                DynamicTestEvent.Close -> onSubmitSuccess()
            }
        }
    }

    // The body pads only the top inset; horizontal padding is set separately on the question
    // column.
    Scaffold(
        topBar = {
            CenterAlignedAppBar(
                title = viewModel.title().ifEmpty { "Test" },
                onNavigationClick = { viewModel.close() },
                actions = {
                    if (state.paper?.practiceMode == true) {
                        // Tapping the badge reopens the same practice notice that opens on its own
                        // when the paper arrives.
                        Box(Modifier.clickable { practiceInfo = true }) { DynamicTestSingletons.practiceModeContent() }
                    }
                },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(top = innerPadding.calculateTopPadding())) {
            val paper = state.paper
            val question = state.question
            // The spinner shows only on a first load. A reload with a paper already present keeps
            // the old paper on screen. With no paper and no load in progress (a failed load), or
            // with a paper that has no questions, the box stays empty and the error dialog does
            // the talking.
            if (state.isLoading && paper == null) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else if (paper != null && question != null) {
                Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    // The palette scrolls sideways, so a long paper keeps every chip reachable on
                    // one row.
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        DynamicTestSingletons.questionPaletteContent()
                        // Chips are selected and navigated by list index, but they are labelled
                        // with the question's own number, which need not match the index.
                        paper.questions.forEachIndexed { index, q ->
                            PaletteChip(
                                number = q.number,
                                selected = index == state.current,
                                answered = state.isAnswered(q),
                                onClick = { viewModel.goTo(index) },
                            )
                        }
                    }
                    // weight(1f) gives the question the space left between the palette and the
                    // button row, which keeps the buttons pinned at the bottom. The question area
                    // scrolls on its own.
                    Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                        // The position uses the question's number, not its index, over the total
                        // count of questions.
                        STextView(
                            text = "Question ${question.number} of ${paper.questions.size}",
                            style = MaterialTheme.typography.labelLarge,
                        )
                        Spacer(Modifier.height(6.dp))
                        STextView(text = question.questionText.orEmpty(), style = MaterialTheme.typography.bodyLarge)
                        question.imageUrl?.let { url ->
                            TextButton(onClick = { onNavigateToFullPhoto(url) }) { Text("View picture") }
                        }
                        Spacer(Modifier.height(10.dp))
                        // Only "fill_blank" gets a text field. Every other type gets options:
                        // "multiple" shows checkboxes, and any other value, including "single",
                        // shows radio buttons.
                        if (question.type == "fill_blank") {
                            DynamicTestSingletons.yourAnswerContent()
                            OutlinedTextField(
                                value = state.typed[question.number].orEmpty(),
                                onValueChange = { viewModel.type(question, it) },
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true,
                            )
                        } else {
                            // The current selection for this question, or an empty set if nothing
                            // is picked yet.
                            val chosen = state.picked[question.number].orEmpty()
                            // The row and its control both call choose, so a tap anywhere on the
                            // row acts the same as tapping the control.
                            question.options.forEach { option ->
                                Row(
                                    modifier = Modifier.fillMaxWidth().clickable { viewModel.choose(question, option.value) }
                                        .padding(vertical = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    if (question.type == "multiple") {
                                        Checkbox(checked = option.value in chosen, onCheckedChange = { viewModel.choose(question, option.value) })
                                    } else {
                                        RadioButton(selected = option.value in chosen, onClick = { viewModel.choose(question, option.value) })
                                    }
                                    // An option with no text shows its raw value instead.
                                    STextView(text = option.text ?: option.value, style = MaterialTheme.typography.bodyLarge)
                                    option.imageUrl?.let { url ->
                                        TextButton(onClick = { onNavigateToFullPhoto(url) }) { Text("Picture") }
                                    }
                                }
                            }
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Disabled on the first question. goTo also ignores out-of-range indexes.
                        OutlinedButton(onClick = { viewModel.goTo(state.current - 1) }, enabled = state.current > 0) {
                            Text("Previous")
                        }
                        Spacer(Modifier.weight(1f))
                        // Only the last index shows Submit instead of Next. For example, with 5
                        // questions, current 4 shows Submit and current 0–3 show Next.
                        if (state.current < paper.questions.size - 1) {
                            Button(onClick = { viewModel.goTo(state.current + 1) }) { Text("Next") }
                        } else {
                            // Submit only opens the confirmation dialog. It is disabled while a
                            // submission is in flight.
                            Button(onClick = { confirmSubmit = true }, enabled = !state.isSubmitting) { Text("Submit") }
                        }
                    }
                }
            }
        }
    }

    if (confirmSubmit) {
        // Uses the same isAnswered rule as the palette. For example, 10 questions with 7 answered
        // gives 3, and a blank typed answer counts as unanswered.
        val unanswered = state.paper?.questions?.count { !state.isAnswered(it) } ?: 0
        AlertDialog(
            onDismissRequest = { confirmSubmit = false },
            title = { Text("Submit the test?") },
            text = { Text(if (unanswered > 0) "$unanswered questions are not answered." else "All questions are answered.") },
            confirmButton = {
                TextButton(onClick = { confirmSubmit = false; viewModel.submit() }) { Text("Submit") }
            },
            dismissButton = { TextButton(onClick = { confirmSubmit = false }) { Text("Keep answering") } },
        )
    }

    // Dismissed only from inside the dialog. The flag is set again by the paper effect or by the
    // badge.
    if (practiceInfo) {
        AlertDialog(
            onDismissRequest = { practiceInfo = false },
            text = { Text("This is a practice attempt and won't appear on the leaderboard.") },
            confirmButton = { TextButton(onClick = { practiceInfo = false }, content = DynamicTestSingletons.gotItButtonContent) },
        )
    }

    // Dismissing goes through the view model, which also closes the screen when there is no paper
    // to answer.
    state.error?.let { error ->
        ErrorDialog(errorData = error, onDismiss = { viewModel.dismissError() })
    }
}

/**
 * A circular 34 dp chip whose colour shows where the user is and what they have answered.
 */
@Composable
private fun PaletteChip(number: Int, selected: Boolean, answered: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Surface(
        shape = CircleShape,
        color = when {
            // Selected wins over answered, so the current question is always shown in primary even
            // once it is answered.
            selected -> colors.primary
            answered -> colors.secondaryContainer
            else -> colors.surfaceVariant
        },
        contentColor = if (selected) colors.onPrimary else colors.onSurface,
        modifier = Modifier.size(34.dp).clickable(onClick = onClick),
    ) {
        Box(contentAlignment = Alignment.Center) { Text(number.toString(), style = MaterialTheme.typography.labelMedium) }
    }
}
