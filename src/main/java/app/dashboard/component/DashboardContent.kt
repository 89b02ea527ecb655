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
import com.selvario.models.ClickAction
import com.selvario.models.DirectVideoData
import com.selvario.models.HomeContent
import com.selvario.models.HomeContentType
import com.selvario.models.LiveTestCard
import com.selvario.models.NoticeData
import com.selvario.models.NoticeResponseWrapper

/**
 * The dashboard's sections, one list row each, drawn by the type the server gave the section.
 * The rows follow DashboardContentRenderer (the section composables of this package); a type whose
 * cards are not in this build yet leaves an empty row, as an unknown type does there.
 * Waiting: STORY (SuccessStoryComponent), DIRECTVIDEOS (DirectVideoComponent), the learn cards (DAILY, TODAY_TEST,
 * PRACTICE: app/learn/ui with LearnViewModel).
 */
@Composable
fun DashboardContent(
    contents: List<HomeContent>,
    onSectionClick: (Any?, Any?, Any?, Any?, Any?, Any?) -> Unit,
    onCourseClick: (Any) -> Unit,
    onContentClick: (Any?, Any?, Any?) -> Unit,
    onLiveClassClick: (String) -> Unit,
    onNoticeClick: (NoticeData) -> Unit,
    onViewAllNotices: (NoticeResponseWrapper) -> Unit,
    liveStatus: Map<String, List<LiveTestCard>>,
    serverTimeMillis: Long,
    onLiveTestClick: (LiveTestCard) -> Unit,
    onDirectVideoClick: (DirectVideoData) -> Unit,
    onVideoClick: (String) -> Unit,
    onCategoryClick: (Any?, Any?) -> Unit,
    onSearch: (String) -> Unit,
    onSearchClick: () -> Unit,
    onMcqClick: (String, String) -> Unit,
    onLearnHistoryClick: () -> Unit,
    onLearnProgressClick: () -> Unit,
    listState: LazyListState,
    modifier: Modifier = Modifier,
) {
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

                    // Banners go in as one list to a single BannerSection.
                    HomeContentType.BANNER -> content.banners?.let { banners ->
                        BannerSection(banners, { action, id, url -> onContentClick(action, id, url) })
                    }

                    HomeContentType.PREVIOUSVIDEOS -> content.previousVideos?.forEach { item ->
                        VideoSectionItem(
                            item,
                            { video -> onVideoClick(video) },
                            { onSectionClick(HomeContentType.PREVIOUSVIDEOS, null, null, null, null, null) }
                        )
                    }

                    HomeContentType.NEWVIDEOS -> content.newVideos?.forEach { item ->
                        VideoSectionItem(
                            item,
                            { video -> onVideoClick(video) },
                            { onSectionClick(HomeContentType.NEWVIDEOS, null, null, null, null, null) }
                        )
                    }

                    // The course callback's four values pass through after the type.
                    HomeContentType.COURSES -> content.courses?.forEach { item ->
                        CoursesSectionItem(
                            item,
                            onCourseClick,
                            onAction = { first, second, third, fourth ->
                                onSectionClick(HomeContentType.COURSES, first, second, third, fourth, null)
                            }
                        )
                    }

                    // Categories pass the tapped section itself as the second value.
                    HomeContentType.CATEGORIES -> content.categories?.forEach { item ->
                        CategorySectionItem(
                            item,
                            onCategoryClick,
                            { onSectionClick(HomeContentType.CATEGORIES, item, null, null, null, null) }
                        )
                    }

                    HomeContentType.NOTICE -> content.notices?.forEach { item ->
                        NoticeSectionItem(item, onNoticeClick, onViewAllNotices)
                    }

                    // A note opens its PDF: the file of the note with that id in the section.
                    HomeContentType.NOTES -> content.notes?.forEach { item ->
                        NoteSectionItem(item, { _, id ->
                            onContentClick(ClickAction.PDF, id, item.notes?.firstOrNull { it.id == id }?.url)
                        })
                    }

                    HomeContentType.ZOOM -> content.zoomClasses?.forEach { item ->
                        ZoomSectionItem(item, { link -> onLiveClassClick(link) })
                    }

                    // Each live-test section shows the cards the view model keeps for its id.
                    HomeContentType.LIVETEST -> content.liveTests?.forEach { item ->
                        LiveTestSectionItem(item, liveStatus[item.id] ?: emptyList(), serverTimeMillis, onLiveTestClick)
                    }

                    HomeContentType.INFO_CARD -> content.infoCards?.forEach { InfoCardSectionItem(it) }

                    // The learn cards: today's questions and today's test (its runner path and attempt id).
                    HomeContentType.DAILY -> LearnDailySection(content.learnCards?.firstOrNull())

                    HomeContentType.TODAY_TEST -> LearnTodayTestSection(
                        content.learnCards?.firstOrNull(),
                        { runnerPath, attemptId -> onMcqClick(runnerPath, attemptId) },
                    )

                    else -> {}
                }
            }
        }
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

