/*
 * Draws a search screen with two modes: a text search with filters, recent terms, recent uploads
 * and paged results, and a date mode with a month calendar and one day's uploads. SearchScreen
 * collects the view model's state, draws the shared header controls and hands that state to
 * SearchBody or DateBody according to the current mode. Both bodies use NearEnd to ask the view
 * model for another page as the list nears its last items. Both bodies open a tapped row through
 * one callback remembered in SearchScreen, and open() clears focus, reports the open and then
 * routes by the item's ResultKind.
 */
package app.search.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.button.AppButton
import com.selvario.components.text.AppText
import com.selvario.models.AnalyticsScreen
import com.selvario.models.SearchResultItem
import analytics.compose.TrackScreen
import app.progress.LiteProgress
import app.theme.Dimens
import app.topbar.AppTopBar
import org.koin.compose.viewmodel.koinViewModel
import java.util.Locale

/**
 * Each navigation callback defaults to a no-op, so the screen can be shown without wiring any
 * destination. The view model is resolved through Koin unless one is passed in.
 */
@Composable
fun SearchScreen(
    viewModel: SearchViewModel = koinViewModel(),
    goBack: () -> Unit = {},
    goVideoViewer: (String, String) -> Unit = { _, _ -> },
    goPdfViewer: (String, String) -> Unit = { _, _ -> },
    goTestInstruction: (String, String, String) -> Unit = { _, _, _ -> },
    goCourseDetail: (String, String) -> Unit = { _, _ -> }
) {
    TrackScreen(AnalyticsScreen.SEARCH)
    // State is collected only while the lifecycle is at least STARTED, so the screen recomposes
    // from the latest snapshot when it becomes visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val focusManager = LocalFocusManager.current
    val content = Dimens.dimen1Default
    // remember has no keys here, so the offset is computed once when the screen enters composition
    // and is then passed unchanged to the row renderers of both bodies.
    val zoneOffset = remember { currentTzOffset() }
    Scaffold(
        topBar = {
            AppTopBar(
                title = if (state.isCourseScoped) "Search in course" else "Search",
                onBack = goBack
            )
        },
        content = { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = padding.calculateTopPadding())
                    .imePadding(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The header column is capped at 600dp and centred by the outer column, so on wide
                // windows it lines up with the equally capped lists below.
                Column(
                    modifier = Modifier
                        .widthIn(max = 600.dp)
                        .fillMaxWidth()
                        .padding(horizontal = content),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Spacer(Modifier.height(2.dp))
                    // The text field exists only in SEARCH mode; in DATE mode the header holds
                    // just the scope label and the mode switcher.
                    if (state.mode == SearchMode.SEARCH) {
                        // With a scoped search and a null courseName, the placeholder reads
                        // "Search in this course".
                        val placeholder = if (state.isCourseScoped) {
                            "Search in " + (state.courseName ?: "this course")
                        } else {
                            "Search videos, notes, tests, courses\u2026"
                        }
                        SearchField(
                            state.query,
                            placeholder,
                            viewModel::onQueryChange,
                            {
                                // Focus is cleared before submitting, so the keyboard closes as
                                // the search starts.
                                focusManager.clearFocus()
                                viewModel.submitSearch()
                            },
                            viewModel::clearQuery
                        )
                    }
                    // isNullOrBlank skips the label both for a null name and for a name made only
                    // of spaces.
                    if (state.isCourseScoped && !state.courseName.isNullOrBlank()) {
                        AppText(
                            text = "Only content of " + state.courseName,
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1
                        )
                    }
                    ModeSwitcher(
                        state.mode,
                        { mode ->
                            focusManager.clearFocus()
                            // Focus was cleared just above, so the keyboard does not stay open
                            // over the other mode's body.
                            viewModel.selectMode(mode)
                        }
                    )
                    if (state.mode == SearchMode.SEARCH) {
                        // The filter row appears only in SEARCH mode, because the date body has
                        // its own purchased-only switch.
                        FilterRow(
                            state,
                            ToggleTypeRef(viewModel),
                            ClearTypesRef(viewModel),
                            viewModel::toggleOwnedOnly,
                            SetSortRef(viewModel),
                            viewModel::selectCourseFilter
                        )
                    }
                }
                // weight(1f) gives the body all the height left under the header, so the list
                // scrolls inside this box while the header stays fixed.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // Both bodies open items through the same OpenSearchRef, so navigation rules
                    // stay in one place.
                    val onOpen = remember(focusManager, viewModel) {
                        // The callback is keyed only on focusManager and viewModel, so navigation
                        // lambdas passed in later compositions are not used until one of those
                        // keys changes.
                        OpenSearchRef(focusManager, viewModel, goVideoViewer, goPdfViewer, goTestInstruction, goCourseDetail)
                    }
                    // Each body creates its own list state, so switching mode discards the other
                    // body's scroll position and it starts at the top when shown again.
                    when (state.mode) {
                        SearchMode.SEARCH -> SearchBody(state, viewModel, zoneOffset, content, onOpen)
                        SearchMode.DATE -> DateBody(state, viewModel, zoneOffset, content, onOpen)
                    }
                }
            }
        }
    )
}

/**
 * Shows a rounded, lightly tinted error panel with the message and a retry button that calls
 * retry.
 */
@Composable
private fun ErrorBlock(
    error: String?,
    retry: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.4f))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A null error still shows a generic message, so the panel is never empty.
        val errorText =
            error ?: "Something went wrong"

        AppText(
            text = errorText,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurface
        )

        AppButton(
            text = "Try again",
            onClick = retry
        )
    }
}

/* ─────────────────────────────────────────────────────── */
/* Pagination helpers                                      */
/* ─────────────────────────────────────────────────────── */

@Composable
private fun NearEnd(listState: LazyListState, total: Any?, onEnd: () -> Unit) {
    // Fires onEnd once the last visible item is within four items of the end of the list.
    val atEnd by remember(listState) { derivedStateOf { isNearEnd(listState) } }
    // The effect restarts whenever atEnd or total changes. If a page of 20 arrives and the count
    // becomes 40 while the list is still near its end, the change in total fires onEnd again. If
    // neither value changes, no further call is made.
    LaunchedEffect(atEnd, total) {
        if (atEnd) onEnd()
    }
}

/* ─────────────────────────────────────────────────────── */
/* Body — search results / date                            */
/* ─────────────────────────────────────────────────────── */

@Composable
private fun SearchBody(
    state: SearchState,
    viewModel: SearchViewModel,
    zoneOffset: Int,
    content: Dp,
    onOpen: (SearchResultItem) -> Unit
) {
    // The list state is remembered inside this body, so it survives recomposition but not a switch
    // to DATE mode.
    val listState = rememberLazyListState()
    // resultCount is the key that re-arms NearEnd after each page of results arrives.
    val total = state.resultCount
    NearEnd(listState, total) { viewModel.loadMoreResults() }
    val paddingList = PaddingValues(
        start = content,
        top = 4.dp,
        end = content,
        bottom = 24.dp
    )
    DesktopLists.lazyColumn(
        modifier = Modifier
            .widthIn(max = 600.dp)
            .fillMaxSize(),
        state = listState,
        paddingValues = paddingList,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Without a query, the list shows recent searches and then either a course hint or the
        // recently uploaded section.
        if (!state.hasQuery) {
            if (state.recentSearches.isNotEmpty()) {
                item(key = "recent_header") {
                    SectionHeader(
                        "RECENT SEARCHES",
                        actionLabel = "Clear",
                        onAction = ClearRecentTermsRef(viewModel)
                    )
                }
                val termRows = SearchTermItemLambda(state.recentSearches, viewModel)
                // Each row's key is built from the term text, so rows keep their identity when the
                // recent list is reordered.
                items(state.recentSearches.size, key = { recentKey(state.recentSearches[it]) }, itemContent = { index -> termRows(this, index) })
            }
            // A course-scoped search shows a hint instead of the global recent uploads.
            if (state.isCourseScoped) {
                item(key = "course_hint") { Hint("Type to search within this course") }
            } else {
                item(key = "uploads_header") {
                    SectionHeader(
                        "RECENTLY UPLOADED",
                        actionLabel = "By date",
                        onAction = { viewModel.selectMode(SearchMode.DATE) }
                    )
                }
                // Loading is checked first, so an empty list that is still loading shows the
                // placeholder rather than the "no recent uploads" hint.
                if (state.uploadsLoading) {
                    item(key = "uploads_loading", content = SearchScreenComposables.spacerLambda)
                } else if (state.recentUploads.isEmpty()) {
                    item(key = "uploads_empty") { Hint("No recent uploads yet") }
                } else {
                    val uploadRows = SearchResultIndexedItemLambda(state.recentUploads, zoneOffset, onOpen)
                    items(state.recentUploads.size, key = { uploadKey(state.recentUploads[it]) }, itemContent = { index -> uploadRows(this, index) })
                }
            }
        } else {
            // A non-null correctedQuery adds a line naming the query that the results were
            // actually matched against.
            state.correctedQuery?.let { corrected ->
                item(key = "corrected") { Hint("Showing results for \u201c$corrected\u201d") }
            }
            if (state.quickResults.isNotEmpty()) {
                item(key = "quick_header") { SectionHeader("QUICK RESULTS") }
                // take(5) caps the quick section; eight quick results give five rows. Their keys
                // use a separate prefix, so an item that also appears in the full results does not
                // reuse a key.
                val quick = state.quickResults.take(5)
                val quickRows = SearchResultItemLambda(quick, onOpen)
                items(quick.size, key = { quickKey(quick[it]) }, itemContent = { index -> quickRows(this, index) })
            }
            // The error wins over the empty state only when no results are loaded. If results are
            // already listed, this branch is skipped and those results stay on screen.
            if (state.error != null && state.results.isEmpty()) {
                item(key = "error") { ErrorBlock(state.error, RetryRef(viewModel)) }
            } else if (state.searchDone && state.results.isEmpty()) {
                // The subtitle suggests removing a filter only when at least one filter is active.
                item(key = "none") {
                    EmptyBlock(
                        "No results for \u201c" + state.query.trim() + "\u201d",
                        if (state.filters.activeCount > 0) "Try removing a filter, or check the spelling."
                        else "Check the spelling, or try fewer or different words."
                    )
                }
            } else {
                // The count header appears only after the search is done. While the first search
                // runs, a placeholder item stands in its place.
                if (state.searchDone) {
                    item(key = "all_header") {
                        SectionHeader(resultsHeaderLabel(state.totalResults, state.resultScope))
                    }
                } else if (state.isSearching) {
                    item(key = "all_loading", content = SearchScreenComposables.firstMatchSpacerLambda)
                }
                val resultRows = SearchResultIndexedItemLambda(state.results, zoneOffset, onOpen)
                items(state.results.size, key = { rKey(state.results[it]) }, itemContent = { index -> resultRows(this, index) })
                // A trailing placeholder item is shown while the next page of results loads.
                if (state.isLoadingMore) {
                    item(key = "more", content = SearchScreenComposables.secondMatchSpacerLambda)
                }
            }
        }
    }
}

/**
 * Lays out the calendar, the purchased-only switch for unscoped searches, a header for the
 * selected day and that day's items. Paging calls loadMoreDay, keyed on dayResultCount.
 */
@Composable
private fun DateBody(
    state: SearchState,
    viewModel: SearchViewModel,
    zoneOffset: Int,
    content: Dp,
    onOpen: (SearchResultItem) -> Unit
) {
    val listState = rememberLazyListState()
    val total = state.dayResultCount
    NearEnd(listState, total) { viewModel.loadMoreDay() }

    val paddingList = PaddingValues(
        start = content,
        top = 8.dp,
        end = content,
        bottom = 24.dp
    )

    DesktopLists.lazyColumn(
        modifier = Modifier
            .widthIn(max = 600.dp)
            .fillMaxSize(),
        state = listState,
        paddingValues = paddingList,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The calendar is always the first item. Its two arrow callbacks move the month back or
        // forward by one.
        item(key = "calendar") {
            UploadCalendar(
                state.calendarYear,
                state.calendarMonth,
                state.dayCounts,
                state.selectedDay,
                state.today,
                state.calendarLoading,
                { viewModel.shiftMonth(-1) },
                { viewModel.shiftMonth(1) },
                viewModel::selectDay
            )
        }
        // The purchased-only switch is hidden for course-scoped searches.
        if (!state.isCourseScoped) {
            item(key = "purchased") {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        AppText(
                            text = "Only my purchased courses",
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        AppText(
                            text = if (state.purchasedOnly) "Turn off to see everything uploaded that day"
                            else "Locked items belong to courses you have not bought",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The new checked value is ignored and the view model toggles its own flag, so
                    // the switch always shows state.purchasedOnly.
                    Switch(
                        checked = state.purchasedOnly,
                        onCheckedChange = { viewModel.togglePurchasedOnly() }
                    )
                }
            }
        }
        // The day header exists only while a day is selected.
        state.selectedDay?.let { day ->
            item(key = "day_header") {
                // Locale.ROOT keeps the upper-casing independent of the device language. The
                // upload count is added only after loading; for example, a count of 1 gives "· 1
                // UPLOAD" and 3 gives "· 3 UPLOADS".
                val label = if (state.dayLoading) {
                    formatDayLabel(day).uppercase(Locale.ROOT)
                } else {
                    val dayLabel = formatDayLabel(day).uppercase(Locale.ROOT)
                    dayLabel + " \u00b7 " + state.dayUploadCount + " " +
                        (if (state.dayUploadCount == 1) "UPLOAD" else "UPLOADS")
                }
                SectionHeader(label)
            }
        }
        // The branches are checked in order: loading, then an error with no items, then a selected
        // day with no items. With no day selected and no items, the last branch adds zero rows.
        if (state.dayLoading) {
            item(key = "day_loading", content = SearchScreenComposables.dayResultsSpacerLambda)
        } else if (state.dayError != null && state.dayItems.isEmpty()) {
            item(key = "day_error") { ErrorBlock(state.dayError, viewModel::retryDay) }
        } else if (state.selectedDay != null && state.dayItems.isEmpty()) {
            item(key = "day_empty") { Hint("No uploads on this day") }
        } else {
            val rows = SearchResultRowContent(state.dayItems, zoneOffset, onOpen)
            items(state.dayItems.size, key = { dayKey(state.dayItems[it]) }) { with(rows) { composeItem(it) } }
            if (state.dayLoadingMore) {
                // A trailing placeholder item is shown while more of the day's uploads load.
                item(key = "day_more", content = SearchScreenComposables.thirdMatchSpacerLambda)
            }
        }
    }
}

/* ─────────────────────────────────────────────────────── */
/* Shared building blocks                                  */
/* ─────────────────────────────────────────────────────── */

@Composable
internal fun Loader() {
    // Shows a 24dp progress indicator with a 2dp stroke, centred in a full-width row with 16dp
    // padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        LiteProgress(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
    }
}

/**
 * Shows a centred title and a muted subtitle with 40dp of vertical padding, used when a search
 * finds nothing.
 */
@Composable
private fun EmptyBlock(title: String, subtitle: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        AppText(
            text = title,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurface
        )
        AppText(
            text = subtitle,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Shows a single line of muted small text, padded slightly, for notes inside the lists.
 */
@Composable
internal fun Hint(text: String) {
    AppText(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 8.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/* ─── Actions ─────────────────────────────────────────── */

internal fun open(
    s: FocusManager,
    viewModel: SearchViewModel,
    goVideoViewer: (String, String) -> Unit,
    goPdfViewer: (String, String) -> Unit,
    goTestInstruction: (String, String, String) -> Unit,
    goCourseDetail: (String, String) -> Unit,
    item: SearchResultItem
) {
    // Focus is cleared before navigating, so the keyboard closes, and the view model is told about
    // the open before any route is taken.
    s.clearFocus()
    viewModel.onResultOpened()
    // iconForType maps the item to a ResultKind. Tests also pass their course id, and courses and
    // packages share goCourseDetail, told apart by the literal second argument.
    when (val kind = iconForType(item)) {
        is ResultKind.Video -> goVideoViewer(kind.id, kind.title)
        is ResultKind.Pdf -> goPdfViewer(kind.id, kind.title)
        is ResultKind.Test ->
            goTestInstruction(kind.id, kind.title, kind.courseId)
        is ResultKind.Course -> goCourseDetail(kind.id, "COURSE")
        is ResultKind.Package -> goCourseDetail(kind.id, "PACKAGE")
        ResultKind.None ->
            Unit // Unknown content type — no-op.
    }
}

/* ─── Helpers ─────────────────────────────────────────── */

private fun isNearEnd(listState: LazyListState): Boolean {
    // With no visible items, the index defaults to 0. For example, with 20 items and the last
    // visible index at 16, 16 >= 16 is true; at index 15 it is false.
    val lastLoaded = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    val total = listState.layoutInfo.totalItemsCount
    // The total > 0 guard stops firing on an empty list. A list of three or fewer items counts as
    // near its end at once.
    return total > 0 && lastLoaded >= total - 4
}

private fun recentKey(term: String): Any = "recent_$term"

/**
 * Keys join a section prefix, the type and the id, so items of different types that share an id
 * get different keys.
 */
private fun uploadKey(item: SearchResultItem): Any = "up_${item.type}_${item.id}"

private fun quickKey(item: SearchResultItem): Any = "quick_${item.type}_${item.id}"

/**
 * These keys are used for the paged search results, separate from the quick and upload keys shown
 * in the same list.
 */
private fun rKey(item: SearchResultItem): Any = "r_${item.type}_${item.id}"

/**
 * These keys are used for the date body's items.
 */
private fun dayKey(item: SearchResultItem): Any = "d_${item.type}_${item.id}"
