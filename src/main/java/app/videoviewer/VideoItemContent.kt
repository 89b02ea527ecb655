/*
 * Renders one video card in a lazy list and marks it selected when its id matches the state's
 * selected id.
 */
package app.videoviewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.LazyItemScope
import com.selvario.models.SolutionVideo

@Composable
internal fun LazyItemScope.videoItem(videos: List<SolutionVideo>, state: VideoViewerState, onSelected: (String, String) -> Unit, index: Int) {
    val video = videos[index]
    // A video with a null id is never selected, even when selectedVideoId is also null.
    val isSelected = video.id != null && video.id == state.selectedVideoId
    val onClick = remember(isSelected, onSelected, video) {
        videoClickAction(isSelected, onSelected, video)
    }
    videoCardContent(video, isSelected, onClick)
}
