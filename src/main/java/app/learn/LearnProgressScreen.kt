/*
 * Shows how well the user knows each chapter and makes a practice test from the chapters the user
 * picks. The screen loads a progress summary through LearnViewModel once per courseId. It flattens
 * every course's chapters into one list, with the weakest chapters first in each course. Rows get
 * the shared selection set, and the final button sends the chosen ids to makeTest, then opens the
 * new test or shows an error. All state lives in remember, so it is rebuilt and loaded again when
 * the composable leaves and returns.
 */
package app.learn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.learn.ui.LearnChapterItemContent
import app.progress.CircularProgressIndicator
import app.theme.Dimens
import com.selvario.learn.LearnChapter
import com.selvario.learn.LearnProgress
import com.selvario.learn.LearnViewModel
import kotlinx.coroutines.launch
import lists.lazyColumn
import org.koin.compose.koinInject
import topbar.TopBar

/**
 * How well the user knows each chapter of a course ([courseId]) or of all the user's courses.
 * Chapters can be chosen for a practice test; with none chosen the test takes the weakest ones.
 * The made test opens through [onNavigateToMcqInstruction] (test id, title).
 */
@Composable
fun LearnProgressScreen(
    onBack: () -> Unit,
    onNavigateToMcqInstruction: (String, String) -> Unit,
    courseId: String? = null,
) {
    val learnViewModel: LearnViewModel = koinInject()
    // Coroutines launched here are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    var progress by remember { mutableStateOf<LearnProgress?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var making by remember { mutableStateOf(false) }
    // The MutableState itself, not its value, is passed to the row content so that content can
    // read and change the selection.
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }

    // Runs again whenever courseId changes; a null courseId loads progress for all the user's
    // courses.
    LaunchedEffect(courseId) {
        val loaded = learnViewModel.loadProgress(courseId)
        // A null result counts as failure and replaces the whole screen with the message.
        if (loaded == null) error = "Could not load your progress. Go back and try again."
        else progress = loaded
    }

    Scaffold(topBar = { TopBar(title = "My progress", onBack = onBack) }) { padding ->
        Box(Modifier.fillMaxSize().padding(top = padding.calculateTopPadding()), contentAlignment = Alignment.TopCenter) {
            val courses = progress?.courses
            when {
                // Checked first, so a failed test request hides the list as well.
                error != null -> Text(error!!, modifier = Modifier.padding(24.dp))
                courses == null -> CircularProgressIndicator(Modifier.padding(32.dp))
                // Also true when there are no courses at all, since all on an empty list is true.
                courses.all { it.chapters.isEmpty() } -> Text(
                    "No chapters to practise yet.",
                    modifier = Modifier.padding(24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> {
                    // One flat list of (course title, chapter), weakest known chapters first in each course.
                    val rows: List<Pair<String, LearnChapter>> = courses.flatMap { course ->
                        course.chapters.sortedBy { it.mastery ?: 2.0 }.map { course.title to it }
                    }
                    // Missing mastery sorts as 2.0, so masteries 0.4, null and 0.1 become 0.1, 0.4
                    // and null.
                    val rowContent = LearnChapterItemContent(rows, courses, selected)
                    lazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        contentPadding = PaddingValues(Dimens.screenPadding, 12.dp, Dimens.screenPadding, 40.dp),
                    ) {
                        item {
                            Text(
                                "Choose chapters to practise, or let the weakest ones be chosen.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // Keyed by chapter id, so a chapter id may appear only once in the
                        // flattened list.
                        items(rows.size, key = { rows[it].second.id }) { i -> rowContent.renderItem(this, i) }
                        item {
                            Button(
                                onClick = {
                                    if (making) return@Button
                                    scope.launch {
                                        making = true
                                        // An empty selection is sent as an empty list, which asks
                                        // for the weakest chapters.
                                        val made = learnViewModel.makeTest(chapterIds = selected.value.toList())
                                        // Reset before navigating so the button is usable again if
                                        // the user comes back.
                                        making = false
                                        // Opens the test by its id and title; on failure the error
                                        // replaces the list.
                                        if (made != null) onNavigateToMcqInstruction(made.test.id, made.test.title)
                                        else error = "Could not make the test. Go back and try again."
                                    }
                                },
                                enabled = !making,
                                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            ) {
                                // With three chapters chosen, the label reads "Practise 3 chosen".
                                Text(
                                    when {
                                        making -> "Making your test…"
                                        selected.value.isEmpty() -> "Practise my weakest chapters"
                                        else -> "Practise ${selected.value.size} chosen"
                                    },
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
