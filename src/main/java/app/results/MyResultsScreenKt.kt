/*
 * Shows the user's past test attempts. MyResultsScreen gets a ResultsStore and a LearnViewModel
 * from Koin, collects their state, and asks the store for a fresh load when the screen enters
 * composition. ResultsPane turns that state into one of four views: an error with retry, a loading
 * indicator, an empty message, or a lazy list. ResultsBody fills the list with an optional summary
 * card, a label, one row per attempt, and a "show older" button while more pages exist. A row
 * opens its result only once that result is declared. The public formatters at the end turn dates,
 * percents and durations into display text.
 */
package app.results

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import topbar.AppTopBar
import com.selvario.learn.LearnViewModel
import com.selvario.learn.uiState
import loading.LoadingIndicator
import org.koin.compose.koinInject
import app.theme.Dimens
import java.math.RoundingMode

@Composable
fun MyResultsScreen(
    goBack: () -> Unit,
    onOpenResult: (testId: String, attemptId: String, title: String) -> Unit,
    goProgress: () -> Unit
) {
    // The delegated state recomposes the screen on each emission from resultsFlow, collecting only
    // while the lifecycle is at least STARTED.
    val store = koinInject<ResultsStore>()
    val state by store.resultsFlow().collectAsStateWithLifecycle()
    // Only the enabled flag of the learning state is kept. It decides whether the summary card
    // offers the "See my progress" link.
    val learnOn = koinInject<LearnViewModel>().uiState().collectAsStateWithLifecycle().value.enabled
    val horizontalPadding = Dimens.screenPadding
    // The list's bottom padding is the navigation bar inset plus 40dp, so the last item can scroll
    // clear of the system bar. For example, a 48dp bar gives 88dp.
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 40.dp

    // LaunchedEffect keyed on Unit runs once each time the screen enters composition, not on
    // recomposition. It makes the same loadResults(true) call that the Retry button makes.
    LaunchedEffect(Unit) { store.loadResults(true) }

    Scaffold(
        topBar = { ScreenTitle(goBack) }
    ) { pad ->
        ResultsPane(
            colorScheme = MaterialTheme.colorScheme,
            horizontalPadding = horizontalPadding,
            bottomPadding = bottomPadding,
            state = state,
            learnOn = learnOn,
            goProgress = goProgress,
            onOpenResult = onOpenResult,
            store = store,
            pad = pad
        )
    }
}

private fun openIfReady(
    item: ResultAttempt,
    onOpen: (testId: String, attemptId: String, title: String) -> Unit
) {
    // Pending attempts are ignored. When testId is null, the attempt's own id stands in for the
    // test id, so testId null with id "a1" calls onOpen("a1", "a1", title).
    if (!item.pending) onOpen(item.testId ?: item.id, item.id, item.title)
}

@Composable
private fun ScreenTitle(onBack: () -> Unit) {
    AppTopBar("My test results", onBack = onBack)
}

@Composable
private fun ResultsPane(
    colorScheme: ColorScheme,
    horizontalPadding: Dp,
    bottomPadding: Dp,
    state: ResultsStore.ResultsState,
    learnOn: Boolean,
    goProgress: () -> Unit,
    onOpenResult: (testId: String, attemptId: String, title: String) -> Unit,
    store: ResultsStore,
    pad: PaddingValues
) {
    // Only the Scaffold's top padding is applied here. The bottom is handled by the list's
    // contentPadding, so the list can scroll under the navigation bar.
    Box(
        Modifier.fillMaxSize().padding(top = pad.calculateTopPadding()),
        contentAlignment = Alignment.TopCenter
    ) {
        // The order of the branches matters. A failure shows the error even when attempts are
        // already loaded, and the empty message appears only after loading has finished.
        when {
            state.failed ->
                Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Could not load your results.", color = colorScheme.onSurfaceVariant)
                    TextButton(onClick = { reloadResults(store) }) {
                        Text("Retry")
                    }
                }
            !state.loaded -> LoadingIndicator(Modifier.padding(32.dp))
            state.attempts.isEmpty() ->
                Text(
                    "You have not taken a test yet. Your results will show here after your first test.",
                    modifier = Modifier.padding(24.dp),
                    color = colorScheme.onSurfaceVariant
                )
            else ->
                LazyColumn(
                    modifier = Modifier.widthIn(max = 760.dp).fillMaxSize(),
                    contentPadding =
                        PaddingValues(
                            start = horizontalPadding,
                            top = 12.dp,
                            end = horizontalPadding,
                            bottom = bottomPadding
                        ),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    ResultsBody(state, learnOn, goProgress, colorScheme, onOpenResult, store)
                }
        }
    }
}

private fun LazyListScope.ResultsBody(
    state: ResultsStore.ResultsState,
    learnOn: Boolean,
    goProgress: () -> Unit,
    colorScheme: ColorScheme,
    onOpenResult: (testId: String, attemptId: String, title: String) -> Unit,
    store: ResultsStore,
) {
    // Lazy list keys must be unique. Attempt ids therefore must not repeat and must not equal the
    // fixed keys "summary", "label" or "more", or the list throws.
    state.summary?.let { s -> item(key = "summary") { SummaryCard(s, learnOn, goProgress) } }
    item(key = "label") { EveryTestLabel(colorScheme) }
    items(state.attempts, key = { it.id }) { attempt ->
        AttemptRow(attempt) { openIfReady(attempt, onOpenResult) }
    }
    // The paging button exists only while the state reports more attempts to fetch.
    if (state.hasMore) {
        item(key = "more") { ShowMoreButton(store, state) }
    }
}

@Composable
private fun EveryTestLabel(colorScheme: ColorScheme) {
    Text(
        "Every test",
        modifier = Modifier.padding(top = 6.dp),
        color = colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelLarge
    )
}

@Composable
private fun ShowMoreButton(store: ResultsStore, state: ResultsStore.ResultsState) {
    // Each tap calls loadMoreResults. The label shows "Loading…" while the state's loadingMore
    // flag is set.
    TextButton(onClick = { requestMore(store) }, modifier = Modifier.fillMaxWidth()) {
        ShowOlderLabel(state)
    }
}

// Tints for passed and not passed results.
private val passColor = Color(0xFF1E9E5E)
/**
 * These tints are used for the score badge in AttemptRow, green for passed and red for not passed.
 */
private val failColor = Color(0xFFD9434F)

private fun reloadResults(store: ResultsStore) {
    store.loadResults(true)
}

private fun requestMore(store: ResultsStore) {
    store.loadMoreResults()
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SummaryCard(summary: ResultSummary, learnOn: Boolean, goProgress: () -> Unit) {
    val colorScheme = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(colorScheme.surfaceContainerLowest)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            SummaryCardContent(summary)
        }
        // The trend chart needs at least two points to draw a line. The label counts every point
        // shown, so five entries read "Your last 5 results".
        if (summary.trend.size >= 2) {
            Text(
                "Your last ${summary.trend.size} results",
                color = colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            TrendLine(summary.trend.map { it.percent.toFloat() }, colorScheme.primary, colorScheme.outlineVariant)
        }
        // Attempts without a declared result are the gap between taken and declared. With 7 taken
        // and 5 declared this reads "2 results are not declared yet", and with a gap of 1 it reads
        // "1 result is". A zero or negative gap shows nothing.
        val pendingCount = summary.testsTaken - summary.declaredCount
        if (pendingCount > 0)
            Text(
                "$pendingCount result${if (pendingCount == 1) " is" else "s are"} not declared yet " +
                    "and not counted here.",
                color = colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        if (learnOn) {
            TextButton(onClick = goProgress, contentPadding = PaddingValues(0.dp)) {
                Text("See my progress")
            }
        }
    }
}

@Composable
private fun SummaryCardContent(summary: ResultSummary) {
    // The weekly note under "Tests taken" appears only when takenThisWeek is above zero.
    Stat(
        "Tests taken",
        summary.testsTaken.toString(),
        if (summary.takenThisWeek > 0) "${summary.takenThisWeek} this week" else null
    )
    Stat("Average", formatPercent(summary.averagePercent), null)
    Stat("Best", formatPercent(summary.bestPercent), null)
    // The denominator counts only attempts with a pass or fail outcome, not all tests taken. With
    // 3 passed and 1 failed this shows "3 of 4", and the tile is hidden when neither count is
    // above zero.
    if (summary.passedCount + summary.failedCount > 0) {
        Stat("Passed", "${summary.passedCount} of ${summary.passedCount + summary.failedCount}", null)
    }
    // Time spent is hidden when it is zero.
    if (summary.timeSpentSeconds > 0L) {
        Stat("Time in tests", formatDuration(summary.timeSpentSeconds), null)
    }
}

/** One figure in the summary: a big number over a small label. */
@Composable
private fun Stat(label: String, value: String, note: String?) {
    val colorScheme = MaterialTheme.colorScheme
    // A minimum width of 96dp keeps short figures from making narrow tiles in the FlowRow.
    Column(
        Modifier.widthIn(min = 96.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(colorScheme.surface)
            .padding(horizontal = 12.dp, vertical = 10.dp)
    ) {
        Text(
            value,
            color = colorScheme.onSurface,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleLarge
        )
        Text(label, color = colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        note?.let { Text(it, color = colorScheme.primary, style = MaterialTheme.typography.labelSmall) }
    }
}

@Composable
private fun TrendLine(points: List<Float>, line: Color, grid: Color) {
    Canvas(Modifier.fillMaxWidth().height(72.dp)) {
        // The 6dp inset at the top and bottom keeps the stroke and dots at 0% and 100% from being
        // clipped at the canvas edges.
        val pad = 6.dp.toPx()
        val chartHeight = size.height - 2 * pad
        // Guide lines at the middle and at the bottom of the chart.
        drawLine(
            grid,
            Offset(0f, pad + chartHeight / 2),
            Offset(size.width, pad + chartHeight / 2),
            strokeWidth = 1.dp.toPx()
        )
        drawLine(
            grid,
            Offset(0f, pad + chartHeight),
            Offset(size.width, pad + chartHeight),
            strokeWidth = 1.dp.toPx()
        )
        // Points are spread evenly from the left edge to the right edge. Five points on a 300px
        // width give step 75, so x runs 0, 75, 150, 225, 300.
        val step = if (points.size > 1) size.width / (points.size - 1) else 0f
        // A point's percent (0 to 100) maps to its height in the chart, 100 at the top.
        val pointAt = { index: Int ->
            Offset(index * step, pad + chartHeight * (1f - points[index].coerceIn(0f, 100f) / 100f))
        }
        val path = Path()
        // The list must not be empty, since point 0 is read unconditionally. SummaryCard passes at
        // least two points.
        path.moveTo(pointAt(0).x, pointAt(0).y)
        for (index in 1 until points.size) {
            path.lineTo(pointAt(index).x, pointAt(index).y)
        }
        drawPath(path, line, style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round))
        // The dots are drawn after the path so they sit on top of the line.
        for (index in points.indices) {
            drawCircle(line, radius = 3.5.dp.toPx(), center = pointAt(index))
        }
    }
}

@Composable
private fun AttemptRow(attempt: ResultAttempt, onOpen: () -> Unit) {
    val colorScheme = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colorScheme.surfaceContainerLowest)
            .clickable(enabled = !attempt.pending, onClick = onOpen)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A pending attempt is grey, a passed one is green and a failed one is red. An attempt
        // with no pass outcome uses the theme's primary colour.
        val tint = when {
            attempt.pending -> colorScheme.onSurfaceVariant
            attempt.passed == true -> passColor
            attempt.passed == false -> failColor
            else -> colorScheme.primary
        }
        Box(
            Modifier.size(52.dp).clip(CircleShape).background(tint.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center
        ) {
            if (attempt.pending) {
                Icon(
                    Icons.Default.HourglassEmpty,
                    contentDescription = "Result not out yet",
                    tint = tint
                )
            } else {
                // A null percent shows as a dash through formatPercent.
                Text(
                    formatPercent(attempt.percent),
                    color = tint,
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(
                attempt.title,
                color = colorScheme.onSurface,
                fontWeight = FontWeight.ExtraBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyLarge
            )
            Text(
                buildList {
                    add(formatDateLabel(attempt.takenAt))
                    if (attempt.pending) {
                        val declaredOn = attempt.resultDate ?: ""
                        // When the result date is missing or unreadable, formatDateLabel returns
                        // "", and trim leaves just "Result on". An unreadable takenAt gives a
                        // blank part, which the filter below drops.
                        add("Result on ${formatDateLabel(declaredOn)}".trim())
                    } else {
                        val score = attempt.score
                        val max = attempt.maxScore
                        // The score is shown only when both values are present and the maximum is
                        // positive.
                        if (score != null && max != null && max > 0.0) {
                            add("${formatRounded(score)} / ${formatRounded(max)}")
                        }
                        when (attempt.passed) {
                            true -> add("Passed")
                            false -> add("Not passed")
                            null -> {}
                        }
                        val duration = attempt.durationSeconds
                        if (duration != null && duration > 0L) add(formatDuration(duration))
                    }
                }
                    .filter { it.isNotBlank() }
                    .joinToString(" · "),
                color = colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The chevron appears only on rows that can be opened.
        if (!attempt.pending) {
            Icon(Icons.Default.ChevronRight, contentDescription = null, tint = colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun ShowOlderLabel(state: ResultsStore.ResultsState) {
    Text(if (state.loadingMore) "Loading…" else "Show older tests")
}

/** Turns a date starting with "yyyy-MM-dd" into "d Mon yyyy"; empty when it can't be read. */
fun formatDateLabel(date: String): String {
    // take(10) drops any time part that follows the date, and the rest must split into exactly
    // three dash-separated parts.
    val parts = date.take(10).split('-')
    if (parts.size != 3) return ""
    val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    // A month outside 1 to 12, or one that is not a number, gives an empty label. A non-numeric
    // month counts as 0, so getOrNull(-1) returns null.
    val month = months.getOrNull((parts[1].toIntOrNull() ?: 0) - 1) ?: return ""
    // The day is parsed as a number, so a leading zero is dropped and "05" becomes 5. The year is
    // kept as text.
    val day = parts[2].toIntOrNull() ?: return ""
    return "$day $month ${parts[0]}"
}

fun formatPercent(value: Double?): String =
    when {
        // Whole values lose their decimals, so 80.0 becomes "80%". Other values are cut, not
        // rounded, to one decimal: 66.666 becomes 666.66, then 666, then "66.6%".
        value == null -> "–"
        value % 1.0 == 0.0 -> "${value.toInt()}%"
        else -> "${(value * 10).toInt() / 10.0}%"
    }

fun formatDuration(seconds: Long): String =
    when {
        // Minutes and hours are floored. So 45 gives "45s", 125 gives "2 min" and 3725 gives "1 h
        // 2 min".
        seconds < 60L -> "${seconds}s"
        seconds < 3600L -> "${seconds / 60} min"
        else -> "${seconds / 3600} h ${seconds % 3600 / 60} min"
    }

/**
 * Whole values print without decimals, so 8.0 gives "8". Others are cut toward zero to two
 * decimals and go back through Double, so 7.456 gives "7.45" and 7.5 stays "7.5".
 */
private fun formatRounded(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString()
    else value.toBigDecimal().setScale(2, RoundingMode.DOWN).toDouble().toString()
