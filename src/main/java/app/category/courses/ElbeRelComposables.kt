/*
 * Builds three composable lambdas once, as fields of a singleton object, so callers can pass the
 * same instances instead of new ones. Each lambda delegates to a private composable: a spacer with
 * 24dp bottom padding, a filter icon, or a shimmer course card. The spacer and shimmer lambdas run
 * with an o_2 receiver, and the filter lambda takes no receiver.
 */
package app.category.courses

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.dashboard.component.ShimmerCourseCard
import app.icon.drawIcon
import app.resources.ResourceHolder
import f.G
import f.ad
import o.aW
import R.i
import r.o_2

internal object ElbeRelComposables {

    @Composable private fun o_2.SpacerContent() {
        Spacer(aW.c(Modifier).padding(bottom = 24.dp))
    }
    val spacerLambda: @Composable o_2.() -> Unit = { SpacerContent() }

    @Composable private fun FilterLevel2Content() {
        drawIcon(i.a(ResourceHolder.Drawables.filterIcon), contentDescription = "Filter Sub Category Level 2")
    }
    val filterLevel2Lambda: @Composable () -> Unit = { FilterLevel2Content() }

    @Composable private fun o_2.PaginationShimmerContent() {
        // The progress runs from 0 to 1 over 1400 ms and repeats without end, and the card reads
        // it as its shimmer phase. Because the transition is remembered, the animation keeps its
        // progress across recompositions.
        val phase = rememberInfiniteTransition("pagination_shimmer").animateFloat(0f, 1f, infiniteRepeatable(tween(1400, easing = G.d()), ad.a), "pagination_shimmer_progress")
        ShimmerCourseCard(phase, Modifier.fillMaxWidth())
    }
    /**
     * The Int argument is ignored, so every slot draws the same shimmer card, each with its own
     * transition.
     */
    val paginationShimmerLambda: @Composable o_2.(Int) -> Unit = { PaginationShimmerContent() }
}
