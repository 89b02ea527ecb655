/*
 * Turns each entry of a lazy dashboard list into a Compose section chosen by the entry's content
 * type, and routes user events from those sections to the callbacks passed to the constructor. The
 * renderer holds the list, the callbacks, the live-test cards grouped by config id and a clock
 * offset, and reads none of them until `renderContent` runs. That method is called once per
 * visible index from inside a `LazyItemScope`. Each entry is wrapped in a full-width box that
 * animates when it appears, moves and disappears. Several sections share the generic `onAction`,
 * whose first argument is the section's `HomeContentType` so that one handler can tell the
 * sections apart.
 */
package app.dashboard.component

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.selvario.models.DirectVideoData
import com.selvario.models.HomeContent
import com.selvario.models.HomeContentType
import com.selvario.models.LiveTestCard
import com.selvario.models.NoticeData
import com.selvario.models.NoticeResponseWrapper
import kotlin.collections.emptyList

/**
 * Every index passed to `renderContent` must hold a `HomeContent` in `items`, because the cast
 * there throws `ClassCastException` for any other element type.
 */
class DashboardContentRenderer(
    private val items: List<Any>,
    private val onStoryClick: (String, String?) -> Unit,
    private val onDirectVideoSelect: (DirectVideoData) -> Unit,
    private val onAction: (Any?, Any?, Any?, Any?, Any?, Any?) -> Unit,
    private val onZoomClick: (String) -> Unit,
    private val onNoteClick: (String, String) -> Unit,
    private val cardsByConfig: Map<String, List<LiveTestCard>>,
    private val liveTestTime: Long,
    private val onLiveTestCardClick: (LiveTestCard) -> Unit,
    private val onNoticeCallbackA: (NoticeData) -> Unit,
    private val onNoticeCallbackB: (NoticeResponseWrapper) -> Unit,
    private val onVideoSelect: (String) -> Unit,
    private val onBannerClick: (Any?, Any?, Any?) -> Unit,
    private val onCourseClick: (Any) -> Unit,
    private val onCategoryClick: (Any?, Any?) -> Unit,
) {

    // Renders one dashboard section of the lazy list, chosen by the content's type.
    @Composable
    fun renderContent(scope: LazyItemScope, index: Int) {
        // `index` must be within the bounds of `items`; the lazy list supplies it.
        val content = items[index] as HomeContent
        val key = content.type
        // `animateItem` is only reachable inside `LazyItemScope`, so the box is built within
        // `with(scope)`.
        with(scope) {
            // Fade in and fade out each take 300 ms. Placement uses a spring with damping 0.5,
            // which is below 1, so a moved item overshoots before it settles.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .animateItem(
                        fadeInSpec = tween(300, easing = FastOutSlowInEasing),
                        placementSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
                        fadeOutSpec = tween(300, easing = FastOutSlowInEasing)
                    )
            ) {
                // A type with no branch below falls to `else` and leaves an empty, full-width box.
                when (HomeContentType.fromValue(key)) {
                    // A null list renders nothing, and each element of a non-null list is composed
                    // as a child of the same box.
                    HomeContentType.STORY -> content.successStories?.forEach { item ->
                        SuccessStorySectionItem(item, { id, title -> onStoryClick(id, title) })
                    }

                    // The action lambda ignores the item and reports only the section type, with
                    // the other five arguments set to null.
                    HomeContentType.DIRECTVIDEOS -> content.directVideos?.forEach { item ->
                        DirectVideoSectionItem(
                            item,
                            onDirectVideoSelect,
                            { onAction(HomeContentType.DIRECTVIDEOS, null, null, null, null, null) }
                        )
                    }

                    HomeContentType.ZOOM -> content.zoomClasses?.forEach { item ->
                        ZoomSectionItem(item, { link -> onZoomClick(link) })
                    }

                    HomeContentType.NOTES -> content.notes?.forEach { item ->
                        NoteSectionItem(item, { id, title -> onNoteClick(id, title) })
                    }

                    // Cards are looked up by the config's id, and a missing id yields an empty
                    // list, so the section still renders. `liveTestTime` is passed on as the clock
                    // offset.
                    HomeContentType.LIVETEST -> content.liveTests?.forEach { item ->
                        val cards = cardsByConfig[item.id] ?: emptyList()
                        LiveTestSectionItem(
                            config = item,
                            cards = cards,
                            clockOffsetMs = liveTestTime,
                            onCardClick = onLiveTestCardClick
                        )
                    }

                    // Both notice callbacks are passed through unchanged.
                    HomeContentType.NOTICE -> content.notices?.forEach { item ->
                        NoticeSectionItem(item, onNoticeCallbackA, onNoticeCallbackB)
                    }

                    // This branch and the `NEWVIDEOS` branch differ only in the type tag they send
                    // to `onAction`.
                    HomeContentType.PREVIOUSVIDEOS -> content.previousVideos?.forEach { item ->
                        VideoSectionItem(
                            item,
                            { video -> onVideoSelect(video) },
                            { onAction(HomeContentType.PREVIOUSVIDEOS, null, null, null, null, null) }
                        )
                    }

                    HomeContentType.NEWVIDEOS -> content.newVideos?.forEach { item ->
                        VideoSectionItem(
                            item,
                            { video -> onVideoSelect(video) },
                            { onAction(HomeContentType.NEWVIDEOS, null, null, null, null, null) }
                        )
                    }

                    // The whole banner list goes to a single `BannerSection`, unlike the other
                    // branches, which compose one item per element.
                    HomeContentType.BANNER -> content.banners?.let { banners ->
                        BannerSection(banners, onBannerClick)
                    }

                    // The four values from the course item are forwarded after the `COURSES` tag,
                    // and the sixth argument is always null.
                    HomeContentType.COURSES -> content.courses?.forEach { item ->
                        CoursesSectionItem(
                            item,
                            onCourseClick,
                            onAction = { first, second, third, fourth ->
                                onAction(HomeContentType.COURSES, first, second, third, fourth, null)
                            }
                        )
                    }

                    // The lambda captures the current category, so `onAction` receives it as its
                    // second argument.
                    HomeContentType.CATEGORIES -> content.categories?.forEach { item ->
                        CategorySectionItem(
                            item,
                            onCategoryClick,
                            { onAction(HomeContentType.CATEGORIES, item, null, null, null, null) }
                        )
                    }

                    else -> {}
                }
            }
        }
    }

}
