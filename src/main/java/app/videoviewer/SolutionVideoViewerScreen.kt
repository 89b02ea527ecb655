/*
 * Draws the solution video viewer from SolutionVideoViewModel's state: a spinner or an empty
 * message until videos arrive, then one scrolling list with the player, the set's videos, the
 * user's answers with a load-more row, and the comments of the video playing. Comments reload
 * whenever the selected video changes, and the view model's navigation events are routed by
 * AnswerEventsEffect for as long as the view model stays the same. Two smaller composables draw
 * one answer card and one video row.
 */
package app.videoviewer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.components.titlebar.appbar.SCenterAlignedAppBar
import com.selvario.models.SolutionVideo
import com.selvario.models.TestAnswerResult
import org.koin.compose.viewmodel.koinViewModel

/**
 * The solution video viewer: one question's solution video, the other questions' videos, the
 * user's answers (a page at a time) and the video's comments.
 */
@Composable
fun SolutionVideoViewerScreen(
    goInstructorScreen: (String) -> Unit,
    onVideoClick: (String, String) -> Unit,
    goSolutionVideoViewerScreen: (String, String, String) -> Unit,
    goPdfViewerScreen: (String, String) -> Unit,
    goTestInstructionScreen: (String, String) -> Unit,
    goSystemBack: () -> Unit,
    viewModel: SolutionVideoViewModel = koinViewModel(),
    commentViewModel: CommentViewModel = koinViewModel(),
    bookmarkViewModel: ChapterBookmarkViewModel = koinViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val comments by commentViewModel.state.collectAsStateWithLifecycle()
    var replyTo by remember { mutableStateOf<CommentModel?>(null) }
    // Keyed on the selected id, so it runs again only when the selection changes; with nothing
    // selected no comments are asked for.
    LaunchedEffect(state.selectedVideoId) { state.selectedVideoId?.let(commentViewModel::loadComments) }
    // Wrapped in rememberUpdatedState so the effect below, started once per view model, calls the
    // newest callbacks without being restarted.
    val openVideo = rememberUpdatedState(onVideoClick)
    val openInstructor = rememberUpdatedState(goInstructorScreen)
    val openSolution = rememberUpdatedState(goSolutionVideoViewerScreen)
    val bookmarkTab = remember { mutableStateOf(ChapterBookmarkTab.CHAPTER) }
    val noteSheet = remember { mutableStateOf(false) }
    LaunchedEffect(viewModel) {
        // The event's order (number, question id, set id) is turned into the navigation's order
        // (question id, set id, number).
        AnswerEventsEffect(
            viewModel,
            { url, title -> openVideo.value(url, title) },
            { id -> openInstructor.value(id) },
            // The pair is the question's number (its title here), its id and the solution set's id.
            { number, questionId, solutionId -> openSolution.value(questionId, solutionId, number) },
            bookmarkViewModel,
            bookmarkTab,
            noteSheet,
        ).runEffect()
    }

    val selected = state.selectedVideo
    // A selected video numbered 4 gives "Question 4"; with none selected the set's title is used,
    // then "Solution".
    val title = selected?.let { "Question ${it.questionNumber.orEmpty()}" } ?: state.title ?: "Solution"
    Scaffold(topBar = { SCenterAlignedAppBar(title = title, onBackClicked = goSystemBack) }) { padding ->
        when {
            // The spinner shows only while no videos are held yet; a reload over a filled list
            // keeps the list on screen.
            state.isLoading && state.videos.isEmpty() -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Reached when loading is done with no videos: the error if there is one, else the
            // empty message; Retry calls load, which clears the error first.
            state.videos.isEmpty() -> Column(
                Modifier.fillMaxSize().padding(padding),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text(state.error ?: "This test has no solution videos.", modifier = Modifier.padding(16.dp))
                Button(onClick = viewModel::load) { Text("Retry") }
            }
            else -> LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                val url = selected?.videoUrl
                if (url != null) {
                    // The player shows only when the selected video has an address; it starts at 0
                    // and its progress is ignored.
                    item(key = "player") { LessonPlayer(url = url, startMs = 0L, onProgress = { _, _ -> }) }
                }
                item(key = "videos-title") {
                    Column(Modifier.padding(16.dp)) {
                        Text(selected?.title.orEmpty(), style = MaterialTheme.typography.titleMedium)
                        Text("Other solutions", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 12.dp))
                    }
                }
                // Created once per list build and shared by the video rows and the answer rows
                // below.
                val goVideo = GoSolutionVideoScreenRef(viewModel)
                // Row keys come from video ids, so ids must be unique within the set; the same
                // holds for answers keyed by questionId.
                items(state.videos.size, key = { "v-" + state.videos[it].id }) { index ->
                    videoItem(state.videos, state, goVideo::callTarget, index)
                }
                item(key = "answers-title") {
                    Text("Your answers", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 16.dp))
                }
                // An answer with a solution video opens it.
                items(state.answers.size, key = { "a-" + state.answers[it].questionId }) { index ->
                    val videoId = state.answers[index].solutionVideoId
                    // Only answers with a solution video are clickable, and they open it with no
                    // title.
                    Box(Modifier.clickable(enabled = videoId != null) { videoId?.let { goVideo.callTarget(it, null) } }) {
                        AnswerItem(this@items, index, state.answers)
                    }
                }
                // Shows a small spinner while a page loads, the more button when the last page
                // said there are more, and nothing otherwise.
                item(key = "answers-more") {
                    when {
                        state.isLoadingAnswers -> Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(Modifier.size(24.dp))
                        }
                        state.hasMoreAnswers -> TextButton(onClick = LoadNextAnswersPageRef(viewModel)::callTarget, modifier = Modifier.padding(horizontal = 8.dp)) {
                            Text("Show more answers")
                        }
                    }
                }
                // Comment rows follow the answers; replyTo holds the comment being answered and
                // lives only in this screen.
                commentItems(comments, commentViewModel, replyTo) { replyTo = it }
            }
        }
    }
}

/** One question of the test with the user's answer and, when it was wrong, the right one. */
@Composable
fun testAnswerResultView(answer: TestAnswerResult, modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme
    Card(modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text("Q${answer.questionNumber}. ${answer.question}", style = MaterialTheme.typography.bodyMedium)
            // A null answer reads "not answered"; the colour follows isCorrect alone.
            Text(
                "Your answer: ${answer.yourAnswer ?: "not answered"}",
                style = MaterialTheme.typography.bodySmall,
                color = if (answer.isCorrect) colors.primary else colors.error,
            )
            if (!answer.isCorrect) Text("Correct answer: ${answer.correctAnswer}", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** A solution video's row in the list; the one playing is marked and does not open again. */
@Composable
fun videoCardContent(video: SolutionVideo, isSelected: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    // The click area covers the padding, since clickable comes before padding in the chain.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 48 dp number column keeps the titles lined up.
        Text(
            "Q${video.questionNumber.orEmpty()}",
            style = MaterialTheme.typography.labelLarge,
            color = if (isSelected) colors.primary else colors.onSurfaceVariant,
            modifier = Modifier.width(48.dp),
        )
        // The selected row gets a " · Playing" suffix and the primary colour.
        Text(
            video.title.orEmpty() + if (isSelected) " · Playing" else "",
            style = MaterialTheme.typography.bodyMedium,
            color = if (isSelected) colors.primary else colors.onSurface,
        )
    }
}
