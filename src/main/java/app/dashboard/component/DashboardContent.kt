package app.dashboard.component

import app.learn.ui.LearnDailySection
import app.learn.ui.LearnTodayTestSection
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selvario.models.CategoryResponseWrapper
import com.selvario.models.ClickType
import com.selvario.models.DirectVideoData
import com.selvario.models.HomeContent
import com.selvario.models.HomeContentType
import com.selvario.models.LiveTestCard
import com.selvario.models.NoticeData
import com.selvario.models.NoticeResponseWrapper
import com.selvario.models.UiType

/**
 * The dashboard's sections, one list row each, drawn by the type the server gave the section:
 * DashboardContentRenderer draws its section types (banners, courses, categories, videos, direct
 * videos, notes, notices, live classes and tests, success stories); the search bar, the info cards
 * and the learn cards are drawn here. A type that neither knows leaves an empty row.
 */
@Composable
fun DashboardContent(
    contents: List<HomeContent>,
    onViewMoreClick: (String, String, String, String, UiType, String) -> Unit,
    onCourseClick: (String) -> Unit,
    onBannerClick: (ClickType, String?, String?) -> Unit,
    onLiveClassClick: (String) -> Unit,
    onNoticeClick: (NoticeData) -> Unit,
    onViewAllNotices: (NoticeResponseWrapper) -> Unit,
    liveStatus: Map<String, List<LiveTestCard>>,
    serverTimeMillis: Long,
    onLiveTestClick: (LiveTestCard) -> Unit,
    onDirectVideoClick: (DirectVideoData) -> Unit,
    onVideoClick: (String) -> Unit,
    onCategoryClick: (String, String) -> Unit,
    onSearch: (String) -> Unit,
    onSearchClick: () -> Unit,
    onMcqClick: (String, String) -> Unit,
    onLearnHistoryClick: () -> Unit,
    onLearnProgressClick: () -> Unit,
    listState: LazyListState,
    modifier: Modifier = Modifier,
    onNoteClick: (String, String) -> Unit = { _, _ -> },
) {
    // A success story with a video plays it; the cards' other taps go to the dashboard's click handlers.
    val renderer = DashboardContentRenderer(
        contents, { _, videoUrl -> videoUrl?.let(onVideoClick) }, onDirectVideoClick,
        { type, first, second, _, _, _ -> viewMore(type, first, second, onViewMoreClick) },
        onLiveClassClick, onNoteClick, liveStatus, serverTimeMillis, onLiveTestClick, onNoticeClick,
        onViewAllNotices, onVideoClick, { action, id, url -> onBannerClick(action as ClickType, id as String?, url as String?) },
        { id -> onCourseClick(id as String) }, { name, id -> onCategoryClick(name as String, id as String) },
    )
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("dashboard_list"),
        state = listState,
        contentPadding = PaddingValues(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        items(contents.size) { index ->
            val content = contents[index]
            Box(Modifier.fillMaxWidth().testTag("section_${content.type}")) {
                when (HomeContentType.fromValue(content.type)) {
                    // Only the first search bar is drawn.
                    HomeContentType.SEARCH_VIEW -> content.searchBars?.firstOrNull()?.let {
                        SearchBarSectionItem(it, onSearchClick)
                    }

                    HomeContentType.INFO_CARD -> content.infoCards?.forEach { InfoCardSectionItem(it) }

                    // The learn cards: today's questions and today's test (its runner path and attempt id).
                    HomeContentType.DAILY -> LearnDailySection(content.learnCards?.firstOrNull())

                    HomeContentType.TODAY_TEST -> LearnTodayTestSection(
                        content.learnCards?.firstOrNull(),
                        { runnerPath, attemptId -> onMcqClick(runnerPath, attemptId) },
                    )

                    else -> renderer.renderContent(this@items, index)
                }
            }
        }
    }
}

/**
 * "View more" as the renderer reports it (the section's type, then a courses section's id and title,
 * or the categories section itself), handed on through the section's forwarder.
 */
private fun viewMore(type: Any?, first: Any?, second: Any?, onViewMoreClick: (String, String, String, String, UiType, String) -> Unit) {
    when (type) {
        HomeContentType.COURSES -> FourStringForwarder(onViewMoreClick)(first as? String ?: "", second as? String ?: "", "", "")
        HomeContentType.CATEGORIES -> (first as? CategoryResponseWrapper)?.let { CategoryResponseEncoder(onViewMoreClick, it)() }
        else -> Unit
    }
}

/** Shown when the sections could not be loaded: a short note and a retry button. */
@Composable
fun DashboardEmptyState(onRetry: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            "Nothing to show yet",
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        Text(
            "The home page could not be loaded.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        TextButton(onClick = onRetry, modifier = Modifier.testTag("dashboard_retry")) {
            Text("Try again")
        }
    }
}

