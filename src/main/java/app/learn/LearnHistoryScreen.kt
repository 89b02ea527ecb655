/*
 * Shows the user's past practice tests, fetched through a LearnViewModel taken from Koin, and lets
 * them open a test or make a new one from it. The first page loads once when the screen enters
 * composition. Later pages come from a button that passes the last loaded test's lastId to
 * loadHistory and merges the result into the same list. Every row is drawn by TestRow with two
 * callbacks built here. One opens the test as it is. The other asks the view model for a new test
 * and opens that one, while selectedId disables that row's button until the request ends.
 */
package app.learn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvario.learn.LearnTest
import com.selvario.learn.LearnViewModel
import kotlinx.coroutines.launch
import lists.lazyColumn
import org.koin.compose.koinInject
import palette.learnGradient
import palette.masteryColor
import app.progress.CircularProgressIndicator
import app.theme.Dimens
import topbar.TopBar
import kotlin.math.roundToInt

/** Short label for where a past test came from. */
fun sourceLabel(source: String): String = when (source) {
    "retake" -> "Fresh questions"
    "daily" -> "Today's test"
    "card" -> "Chosen by me"
    "chat" -> "Asked in Ask AI"
    "weak" -> "Weak chapters"
    "less_read" -> "Less-read chapters"
    else -> "Practice"
}

/**
 * The user's list of past practice tests. Tapping a row opens that test; "Fresh questions"
 * makes a new test from it and opens that one.
 */
@Composable
fun LearnHistoryScreen(goBack: () -> Unit, onOpenTest: (String, String) -> Unit) {
    // Resolved from the Koin container. Both loadHistory and makeTest go through this instance.
    val learnViewModel: LearnViewModel = koinInject()
    // Coroutines launched from the click handlers run in this scope, so they are cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Tests loaded so far; null while the first page loads. `making` is true while older tests
    // can still be loaded and shows the "Show older tests" button.
    var tests by remember { mutableStateOf<List<LearnTest>?>(null) }
    var making by remember { mutableStateOf(false) }
    // True while an older-page request runs; the button ignores taps and reads "Loading…"
    // meanwhile.
    var loadingMore by remember { mutableStateOf(false) }
    // Id of the one row whose fresh-questions request is running, or null. Only one id is held, so
    // a second row's request moves the disabled state to that row.
    var selectedId by remember { mutableStateOf<String?>(null) }
    // Only the first load sets this; once set, it replaces the whole list view.
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so it runs once when the screen enters composition and not on recomposition.
    LaunchedEffect(Unit) {
        val page = learnViewModel.loadHistory()
        // On failure, tests stays null, but the error branch is checked before the spinner, so the
        // message shows instead.
        if (page == null) error = "Could not load your tests. Pull back and try again."
        else {
            tests = page.tests
            making = page.hasMore
        }
    }

    Scaffold(topBar = {
        TopBar(
            title = "My practice tests",
            onBack = goBack,
        )
    }) { padding ->
        Box(Modifier.fillMaxSize().padding(top = padding.calculateTopPadding()), contentAlignment = Alignment.TopCenter) {
            // Copied into a local val because a delegated var cannot be smart-cast; after the null
            // check below, list is non-null. The button's handler also uses this snapshot.
            val list = tests
            // Order matters: error, then still loading (null), then empty, then rows.
            when {
                // The !! is needed because the delegated property is not smart-cast, although the
                // branch condition proves it non-null.
                error != null -> Text(
                    error!!,
                    modifier = Modifier.padding(24.dp),
                )
                list == null -> CircularProgressIndicator(Modifier.padding(32.dp))
                list.isEmpty() -> Text(
                    "No practice tests yet. Make one from the AI practice card on home.",
                    modifier = Modifier.padding(24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> lazyColumn(
                    modifier = Modifier.fillMaxSize().heightIn(max = 760.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    contentPadding = PaddingValues(
                        Dimens.screenPadding,
                        12.dp,
                        Dimens.screenPadding,
                        WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 40.dp,
                    ),
                ) {
                    // Rows are keyed by test id, so each row's remembered callbacks stay with its
                    // test when older pages are appended.
                    items(list.size, key = { list[it].id }, contentType = { null }) { i ->
                        val test = list[i]
                        // Only the row whose id matches selectedId shows "Choosing…" with its
                        // button disabled.
                        val regenerating = selectedId == test.id
                        // The same lambda instance is reused across recompositions until
                        // onOpenTest or this test changes.
                        val onOpen = remember(onOpenTest, test) {
                            { onOpenTest(test.id, test.title) }
                        }
                        val onFresh = remember(scope, test, learnViewModel, onOpenTest) {
                            {
                                scope.launch {
                                    // Set before the suspending call so the button turns disabled
                                    // at once.
                                    selectedId = test.id
                                    val made = learnViewModel.makeTest(test.id)
                                    // This is cleared before the result is checked, unless another
                                    // row has taken it meanwhile. On a null result nothing opens
                                    // and the row's button becomes enabled again.
                                    if (selectedId == test.id) selectedId = null
                                    // Opens the newly made test by its own id and title, not the
                                    // row's original test.
                                    if (made != null) onOpenTest(made.test.id, made.test.title)
                                }
                                // Makes the lambda's type () -> Unit; without it the last
                                // expression would be the Job from launch, and the type would not
                                // match TestRow's parameter.
                                Unit
                            }
                        }
                        TestRow(test, regenerating, onOpen, onFresh)
                    }
                    // Shown only while the last loaded page reported hasMore.
                    if (making) {
                        item {
                            // "Show older tests" appends the next page of tests.
                            Button(
                                onClick = {
                                    if (loadingMore) return@Button
                                    scope.launch {
                                        loadingMore = true
                                        // The cursor is the lastId of the last test already in the
                                        // list. This branch only renders for a non-empty list.
                                        val last = list.lastOrNull()
                                        val page = learnViewModel.loadHistory(last?.lastId)
                                        // Reset before the result is checked, so a failed request
                                        // leaves the button usable again.
                                        loadingMore = false
                                        // A null page changes nothing else: no error is shown and
                                        // the button stays.
                                        if (page != null) {
                                            // Append the new page, skipping tests already in the list.
                                            tests = list + page.tests.filter { t -> list.none { it.id == t.id } }
                                            // False removes the button for good on this screen.
                                            making = page.hasMore
                                        }
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text(if (loadingMore) "Loading…" else "Show older tests")
                            }
                        }
                    }
                }
            }
        }
    }
}

/** One past test: title, details, a button for fresh questions and the score if it was taken. */
@Composable
private fun TestRow(test: LearnTest, regenerating: Boolean, onOpen: () -> Unit, onFresh: () -> Unit) {
    // The whole row opens the test. clip comes before background so the fill gets the rounded
    // corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .clickable(onClick = onOpen)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 40dp round badge filled with the learnGradient brush.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(learnGradient()),
            contentAlignment = Alignment.Center,
        ) { Text("✦", color = Color.White) }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all width left over, keeping the score at its natural
        // width on the right.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                test.title,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
            )
            // A null value leaves the duration out of the details line; otherwise the value is
            // divided by 60 and labelled "min".
            val mins = test.minutes?.let { "${it / 60} min" }
            // listOfNotNull drops missing parts, e.g. "Today's test · 10 questions · practice
            // mode" when there is no duration.
            Text(
                listOfNotNull(
                    sourceLabel(test.source),
                    "${test.questionCount} questions",
                    mins,
                    if (test.practiceMode) "practice mode" else null,
                ).joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
            )
            // Disabled while this row's request runs, so repeated taps cannot start more requests
            // for it.
            Button(onClick = onFresh, enabled = !regenerating, contentPadding = PaddingValues(0.dp)) {
                Text(
                    if (regenerating) "Choosing…" else "Fresh questions",
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        // Copied to a local so the null check below smart-casts it.
        val finishedPercent = test.percent
        if (test.attempts > 0 && finishedPercent != null) {
            // Example: 87.5 shows "88%" and masteryColor receives 0.875.
            Text(
                "${finishedPercent.roundToInt()}%",
                fontWeight = FontWeight.Black,
                color = masteryColor(finishedPercent / 100.0),
                style = MaterialTheme.typography.titleMedium,
            )
        } else {
            // Shown when attempts is zero, and also when there are attempts but no percent.
            Text("Not taken", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
        }
    }
}
