/*
 * Advances a story pager by one page with an 800 ms eased animation, wrapping from the last page
 * back to the first; it suspends until the animation ends.
 */
package app.dashboard.component

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import com.selvario.models.SuccessStoryData

internal suspend fun scrollToNextStory(pagerState: PagerState, stories: List<SuccessStoryData>) {
    // With 5 stories on page 4 this yields page 0; an empty list makes the modulo throw
    // ArithmeticException.
    val nextItem = (pagerState.currentPage + 1) % stories.size
    pagerState.animateScrollToPage(
        page = nextItem,
        animationSpec = tween(durationMillis = 800, easing = FastOutSlowInEasing)
    )
}
