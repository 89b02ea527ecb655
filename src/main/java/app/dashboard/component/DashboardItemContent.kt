/*
 * Renders one dashboard section inside a lazy list. The class is itself a composable function on
 * LazyItemScope that takes an index, so an instance can be passed wherever a lazy item content
 * lambda is expected. Each call reads the HomeContent at that index and maps its type through
 * HomeContentType.fromValue. It then draws the matching rows or card inside a full-width, centered
 * Box. Constructor callbacks are handed to the child composables, some directly and others wrapped
 * so that actionHandler always receives six arguments, with unused slots set to null.
 */
package app.dashboard.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.dashboard.learn.ImageTextCard
import app.dashboard.learn.OnlyTextCard
import app.dashboard.learn.TextBannerCard
import com.selvario.models.CategoryResponseWrapper
import com.selvario.models.CourseResponseWrapper
import com.selvario.models.DirectVideoResponseWrapper
import com.selvario.models.HomeContent
import com.selvario.models.HomeContentType
import com.selvario.models.LiveTestWrapperConfig
import com.selvario.models.NoteResponseWrapper
import com.selvario.models.NoticeResponseWrapper
import com.selvario.models.SuccessStoryWrapper
import com.selvario.models.VideoResponseWrapper
import com.selvario.models.ZoomResponseWrapper

/**
 * Lazy list item that draws one dashboard section, chosen by the section's content type.
 */
class DashboardItemContent(
    private val contents: List<HomeContent>,
    private val learnClick: (String, String) -> Unit,
    private val learnFirst: () -> Unit,
    private val learnSecond: () -> Unit,
    private val storyCallback: (SuccessStoryWrapper, Int) -> Unit,
    private val directVideoCallback: (DirectVideoResponseWrapper) -> Unit,
    private val actionHandler: (Any?, Any?, Any?, Any?, Any?, Any?) -> Unit,
    private val searchCallback: () -> Unit,
    private val zoomCallback: (ZoomResponseWrapper) -> Unit,
    private val noteCallback: (NoteResponseWrapper, Int) -> Unit,
    private val liveTestCourses: Map<String, List<String>>,
    private val liveTestDuration: Long,
    private val liveTestCallback: (LiveTestWrapperConfig) -> Unit,
    private val noticeCallback: (NoticeResponseWrapper) -> Unit,
    private val noticeWrapperCallback: (NoticeResponseWrapper) -> Unit,
    private val videoCallback: (VideoResponseWrapper) -> Unit,
    private val bannerCallback: (Banner, String, String) -> Unit,
    private val courseCallback: (CourseResponseWrapper) -> Unit,
    private val categoryCallback: (CategoryResponseWrapper, String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun LazyItemScope.invoke(index: Int) {
        // The index must lie within contents, or the list lookup throws, so the item count given
        // to the lazy list has to equal contents.size.
        val item = contents[index]

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // Any type without its own branch reaches the empty else branch, so that item shows
            // only an empty Box.
            when (HomeContentType.fromValue(item.type)) {
                HomeContentType.SUCCESS_STORY -> {
                    // A null list draws nothing; otherwise every story becomes a child of the same
                    // centered Box.
                    item.successStories?.forEach {
                        // The lambda passes story and position to storyCallback unchanged.
                        SuccessStoryItem(it, { story, position -> storyCallback(story, position) })
                    }
                }

                HomeContentType.DIRECT_VIDEO -> {
                    item.directVideos?.forEach {
                        // The third argument ignores its input and calls actionHandler with all
                        // six slots null.
                        DirectVideoItem(
                            it,
                            directVideoCallback,
                            { actionHandler(null, null, null, null, null, null) }
                        )
                    }
                }

                HomeContentType.SEARCH_VIEW -> {
                    // Only the first search bar is shown; a null or empty list draws nothing here.
                    item.searchBars?.firstOrNull()?.let { SearchBarItem(it, searchCallback) }
                }

                HomeContentType.INFO_CARD -> {
                    item.infoCards?.forEach { InfoCardItem(it) }
                }

                HomeContentType.TEXT_BANNER -> {
                    // textWrapper is null when learnCards is null or empty, and it is passed on as
                    // is, so the card receives the null.
                    val textWrapper = item.learnCards?.firstOrNull()
                    // The 760 dp maximum width keeps the card narrow on wide screens, while the
                    // Box centers it.
                    TextBannerCard(textWrapper, learnClick, learnFirst, Modifier.widthIn(max = 760.dp), learnSecond)
                }

                HomeContentType.ONLY_TEXT -> {
                    val textWrapper = item.learnCards?.firstOrNull()
                    OnlyTextCard(textWrapper, Modifier.widthIn(max = 760.dp))
                }

                HomeContentType.IMAGE_TEXT -> {
                    val textWrapper = item.learnCards?.firstOrNull()
                    ImageTextCard(textWrapper, learnClick, Modifier.widthIn(max = 760.dp))
                }

                HomeContentType.SINGLE_COURSE -> {
                    // No item data reaches these cards; they take only a modifier.
                    SingleCourseCard(Modifier.widthIn(max = 760.dp))
                }

                HomeContentType.SINGLE_CATEGORY -> {
                    SingleCategoryCard(Modifier.widthIn(max = 760.dp))
                }

                HomeContentType.SINGLE_ZOOM -> {
                    item.zoomClasses?.forEach {
                        ZoomClassItem(it, { zoom -> zoomCallback(zoom) })
                    }
                }

                HomeContentType.SINGLE_NOTE -> {
                    item.notes?.forEach {
                        NoteItem(it, { note, position -> noteCallback(note, position) })
                    }
                }

                HomeContentType.SINGLE_TEST -> {
                    // Each test's course list is looked up by wrapper.id, and a missing id gives
                    // an empty list instead of null; every test shares liveTestDuration.
                    item.liveTests?.forEach { wrapper ->
                        LiveTestItem(
                            wrapper,
                            liveTestCourses[wrapper.id] ?: emptyList(),
                            liveTestDuration,
                            liveTestCallback
                        )
                    }
                }

                HomeContentType.SINGLE_NOTICE -> {
                    item.notices?.forEach {
                        NoticeItem(
                            it,
                            noticeCallback,
                            noticeWrapperCallback
                        )
                    }
                }

                // Regular videos and free courses both go through VideoItem with the same two
                // callbacks, so videoCallback alone does not show which section a tap came from.
                HomeContentType.REGULAR_VIDEO -> {
                    item.videos?.forEach {
                        VideoItem(
                            it,
                            { video -> videoCallback(video) },
                            { actionHandler(null, null, null, null, null, null) }
                        )
                    }
                }

                HomeContentType.FREE_COURSE -> {
                    item.freeCourses?.forEach {
                        VideoItem(
                            it,
                            { video -> videoCallback(video) },
                            { actionHandler(null, null, null, null, null, null) }
                        )
                    }
                }

                HomeContentType.BOUNTY_HUNTER -> {
                    // The whole banner list goes to a single pager rather than one composable per
                    // banner, and nothing is drawn when banners is null.
                    item.banners?.let { bannerViewPager(it, bannerCallback) }
                }

                HomeContentType.GO_YOUR_WAY -> {
                    item.courses?.forEach {
                        CourseItem(
                            it,
                            courseCallback,
                            onClick = { first, second, third, fourth ->
                                actionHandler(first, second, third, fourth, null, null)
                            }
                        )
                    }
                }

                HomeContentType.BROWSE_CATEGORIES -> {
                    item.categories?.forEach { category ->
                        CategoryItem(
                            category,
                            categoryCallback,
                            { actionHandler(category, null, null, null, null, null) }
                        )
                    }
                }

                else -> {}
            }
        }
    }
}
