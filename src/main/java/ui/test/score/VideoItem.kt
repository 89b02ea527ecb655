package ui.test.score

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.models.SolutionVideo

// Renders one solution video row of the lazy list
class VideoItem(private val videos: List<SolutionVideo>, private val onVideoClick: (String, String) -> Unit) {
    /**
     * onVideoClick is passed through unchanged; an index outside videos throws.
     */
    @Composable fun LazyItemScope.renderVideo(index: Int) { val video = videos[index]; showSolutionVideo(video = video, onVideoClick = onVideoClick) }
}
