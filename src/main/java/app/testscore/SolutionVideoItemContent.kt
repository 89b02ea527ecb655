/*
 * Renders one lazy-list row for a solution video by casting the element at the index and passing
 * it to showSolutionVideo with a remembered two-string click callback.
 */
package app.testscore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.models.SolutionVideo

class SolutionVideoItemContent(
    private val items: List<Any?>,
    private val onClick: (String, String) -> Unit,
) {

    @Composable
    fun LazyItemScope.renderVideoItem(index: Int) {
        val video = items[index] as SolutionVideo
        // Keyed only on onClick, so the same wrapper is kept across recompositions while the
        // handler is unchanged.
        val onVideoClick = remember(onClick) { StringPairCallback(onClick) }
        showSolutionVideo(video, onVideoClick)
    }
}
