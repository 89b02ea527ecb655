/*
 * Draws one test attempt's score from the view model's state flow as a lazy list: a loading
 * placeholder until the first score arrives, a summary card, then solution video rows and answer
 * rows, with an error dialog over it all. Clicks go to view-model methods, which send events on
 * its channel. A collector started once per composition turns those events into the navigation
 * callbacks, while the leaderboard callback is called directly. The list rows are drawn through
 * renderer objects built from the current videos and answers, and the two item composables at the
 * end show one answer or one video.
 */
package app.testscore

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.ErrorDialog
import com.selvario.components.text.STextView
import com.selvario.models.SolutionVideo
import com.selvario.models.TestAnswerResult
import fI.CenterAlignedAppBar
import org.koin.compose.viewmodel.koinViewModel

/**
 * The score of one test attempt: the totals, then each question with the user's and the right
 * answer, and the solution videos. A question opens its answer detail, a video the solution video
 * viewer.
 */
@Composable
fun TestScoreScreen(
    viewModel: TestScoreViewModel = koinViewModel(),
    onLeaderboard: (String, String) -> Unit = { _, _ -> },
    onSolutionVideo: (String, String, String) -> Unit = { _, _, _ -> },
    onAnswerDetail: (String, Int) -> Unit = { _, _ -> },
    onClose: () -> Unit = {},
) {
    // Collected with the lifecycle, so updates pause while the screen is below started, and each
    // new state recomposes the list.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Keyed on Unit, so the collection is launched once when the screen enters composition and is
    // not restarted on recomposition. Events sent before it starts wait in the view model's
    // buffered channel, and each one is received once.
    LaunchedEffect(Unit) {
        viewModel.events.collect(NavigationEventCollector(onClose, onSolutionVideo, onAnswerDetail))
    }

    // Remembered per view model, so the answer rows get the same lambda across recompositions; a
    // tapped number goes to goAnswerDetail, which sends the event the collector above handles.
    val onAnswerClick = remember(viewModel) { { number: Int -> viewModel.goAnswerDetail(number) } }
    // Also remembered per view model instance, so it is built once rather than on each
    // recomposition.
    val onVideoClick = remember(viewModel) { GoSolutionVideoReference(viewModel) }
    // Empty until a score is loaded, so the answer section below is left out rather than drawn
    // empty.
    val answers = state.score?.answers.orEmpty()
    // A computed property of the state, rebuilt from the answers on each read, so this is a fresh
    // list on every recomposition.
    val videos = state.solutionVideos

    // The bar's title is the loaded score's title, else the title the view model was made with,
    // else "Score". Its navigation click goes through close, so leaving takes the same event path
    // as the other navigation.
    Scaffold(
        topBar = {
            CenterAlignedAppBar(
                title = viewModel.title().ifEmpty { "Score" },
                onNavigationClick = { viewModel.close() },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(top = innerPadding.calculateTopPadding()),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            // The placeholder shows only on the first load. A refresh keeps the old score in state
            // while isLoading is true, so loading with no score gives the placeholder and loading
            // with a score keeps the summary.
            if (state.isLoading && state.score == null) {
                item { TestScoreScreenSingletons.scoreBoxLambda(this) }
            }
            state.score?.let { score ->
                item {
                    // Shown for any loaded score, including one left in place by a failed refresh,
                    // since loadResult keeps the previous score on error.
                    ScoreSummary(
                        score = score,
                        // The leaderboard takes the test's id and title, as the instructions open it.
                        onLeaderboard = { onLeaderboard(viewModel.testId, viewModel.title()) },
                    )
                }
            }
            // Rows are addressed by index into the renderer, which holds the same list whose size
            // sets the item count, so the two stay in step.
            if (videos.isNotEmpty()) {
                item { SectionTitle("Solution videos") }
                // The renderer's click forwards the question id and number to the remembered
                // handler.
                val renderer = SolutionVideoItemContent(videos, { id, number -> onVideoClick(id, number) })
                items(videos.size) { index -> with(renderer) { renderVideoItem(index) } }
            }
            // Answer rows index into the same list the renderer holds; a tap passes the question
            // number to onAnswerClick.
            if (answers.isNotEmpty()) {
                item { SectionTitle("Your answers") }
                val renderer = ScoreItemRenderer(answers, onAnswerClick)
                items(answers.size) { index -> with(renderer) { renderAnswerItem(index) } }
            }
        }
    }

    // Drawn outside the Scaffold so it sits over whatever the list shows. Dismissing only clears
    // the error, and any score already loaded stays.
    state.error?.let { error ->
        ErrorDialog(errorData = error, onDismiss = { viewModel.dismissError() })
    }
}

/**
 * The heading above the video and answer sections.
 */
@Composable
private fun SectionTitle(text: String) {
    STextView(
        text = text,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
private fun ScoreSummary(score: TestScoreResponse, onLeaderboard: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The 40 dp box bounds whatever scoreTextLambda draws above the totals.
            Box(modifier = Modifier.size(40.dp)) { TestScoreScreenSingletons.scoreTextLambda() }
            // Both marks go through formatMark, so 42.0 out of 50.0 reads "42 / 50" and 41.5 out
            // of 50.0 reads "41.5 / 50".
            STextView(
                text = "${formatMark(score.score)} / ${formatMark(score.maxScore)}",
                style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
            )
            // The percent is shown as sent, not worked out from score and maxScore. 83.333 reads
            // "83.3%" and 80.0 reads "80%".
            STextView(text = "${formatMark(score.percent)}%", style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.padding(4.dp))
            // The three counts come straight from the response and are not checked against the
            // answers list.
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Count("Correct", score.correctCount, Color(0xFF2E7D32))
                Count("Incorrect", score.incorrectCount, Color(0xFFC62828))
                Count("Skipped", score.skippedCount, MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The button appears only when the response enables the leaderboard. Its click runs
            // the lambda the caller built with the test id and title.
            if (score.isLeaderboardEnabled) {
                TextButton(onClick = onLeaderboard) { STextView(text = "View leaderboard") }
            }
        }
    }
}

/**
 * A number over its label, with only the number in the given colour.
 */
@Composable
private fun Count(label: String, value: Int, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        STextView(text = value.toString(), color = color, style = MaterialTheme.typography.titleMedium)
        STextView(text = label, style = MaterialTheme.typography.bodySmall)
    }
}

/** 42.0 reads "42", 41.5 reads "41.5". */
private fun formatMark(value: Double): String =
    if (value == Math.floor(value)) value.toLong().toString() else "%.1f".format(value)

/** One question of the attempt: the question, the user's answer and the right one. */
@Composable
fun showTestAnswerResult(result: TestAnswerResult, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Green when correct. Otherwise grey for a null answer, which the line below prints as
    // "Skipped", and red for an answer that was given but is wrong.
    val mark = if (result.isCorrect) Color(0xFF2E7D32) else if (result.yourAnswer == null) Color.Gray else Color(0xFFC62828)
    Card(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // The question text is cut to three lines.
            STextView(
                text = "${result.questionNumber}. ${result.question}",
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 3,
            )
            STextView(
                text = "Your answer: ${result.yourAnswer ?: "Skipped"}",
                color = mark,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The right answer is added whenever the answer was not correct, so skipped questions
            // show it too.
            if (!result.isCorrect) {
                STextView(text = "Correct answer: ${result.correctAnswer}", style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/** One solution video; a click passes its question id and question number. */
@Composable
fun showSolutionVideo(video: SolutionVideo, onVideoClick: (String, String) -> Unit) {
    // A null question id or number is passed on as an empty string, so the click always hands two
    // strings to the caller.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onVideoClick(video.questionId ?: "", video.questionNumber ?: "") }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Rounded.PlayCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        // Falls back to "Solution" when videoTitle() gives null.
        STextView(text = video.videoTitle() ?: "Solution", style = MaterialTheme.typography.bodyLarge)
    }
}
