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
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.components.titlebar.appbar.SCenterAlignedAppBar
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
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val comments by viewModel.comments.state.collectAsStateWithLifecycle()
    val navigate = rememberUpdatedState { event: VideoViewerEvent ->
        when (event) {
            is VideoViewerEvent.OpenSolutionVideo -> goSolutionVideoViewerScreen(event.questionId, event.solutionId, event.questionNumber)
            is VideoViewerEvent.OpenVideo -> onVideoClick(event.url, event.title)
            is VideoViewerEvent.OpenPdf -> goPdfViewerScreen(event.url, event.title)
            is VideoViewerEvent.OpenTest -> goTestInstructionScreen(event.testId, event.categoryId)
            is VideoViewerEvent.OpenInstructor -> goInstructorScreen(event.instructorId)
        }
    }
    LaunchedEffect(viewModel) { viewModel.events.collect { navigate.value(it) } }

    val selected = state.selectedVideo
    val title = selected?.let { "Question ${it.questionNumber.orEmpty()}" } ?: state.title ?: "Solution"
    Scaffold(topBar = { SCenterAlignedAppBar(title = title, onBackClicked = goSystemBack) }) { padding ->
        when {
            state.isLoading && state.videos.isEmpty() -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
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
                    item(key = "player") { LessonPlayer(url = url, startMs = 0L, onProgress = { _, _ -> }) }
                }
                item(key = "videos") {
                    Column(Modifier.padding(16.dp)) {
                        Text(selected?.title.orEmpty(), style = MaterialTheme.typography.titleMedium)
                        Text("Other solutions", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 12.dp))
                        Row(Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            state.videos.forEach { video ->
                                FilterChip(
                                    selected = video.id == state.selectedVideoId,
                                    onClick = { viewModel.goSolutionVideoScreen(video) },
                                    label = { Text("Q" + video.questionNumber.orEmpty()) },
                                )
                            }
                        }
                    }
                }
                item(key = "answers-title") {
                    Text("Your answers", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 16.dp))
                }
                items(state.answers, key = { "a-" + it.questionId }) { answer ->
                    AnswerCard(answer, highlighted = answer.questionId == selected?.questionId) { viewModel.onAnswerClick(answer) }
                }
                item(key = "answers-more") {
                    when {
                        state.isLoadingAnswers -> Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(Modifier.size(24.dp))
                        }
                        state.hasMoreAnswers -> TextButton(onClick = viewModel::loadNextAnswersPage, modifier = Modifier.padding(horizontal = 8.dp)) {
                            Text("Show more answers")
                        }
                    }
                }
                commentItems(comments, viewModel.comments)
            }
        }
    }
}

@Composable
private fun AnswerCard(answer: TestAnswerResult, highlighted: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 5.dp)
            .clickable(enabled = answer.solutionVideoId != null, onClick = onClick),
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(
                "Q${answer.questionNumber}. ${answer.question}",
                style = MaterialTheme.typography.bodyMedium,
                color = if (highlighted) colors.primary else colors.onSurface,
            )
            Text(
                "Your answer: ${answer.yourAnswer ?: "not answered"}",
                style = MaterialTheme.typography.bodySmall,
                color = if (answer.isCorrect) colors.primary else colors.error,
            )
            if (!answer.isCorrect) Text("Correct answer: ${answer.correctAnswer}", style = MaterialTheme.typography.bodySmall)
            if (answer.solutionVideoId != null) {
                Text("Watch the solution", style = MaterialTheme.typography.labelSmall, color = colors.primary)
            }
        }
    }
}
