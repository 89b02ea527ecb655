/*
 * Draws one lazy-list row of a book's tracks as an audio row, with isIndexed choosing between two
 * modes. Indexed rows report their index on click and also get a per-track click. Non-indexed rows
 * open the book's course instead and show a clock icon. In both modes rows are numbered from one
 * and padded by the given width less 8 dp.
 */
package app.audio.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.selvario.audio.AudioBook
import com.selvario.audio.AudioTrack
import kotlin.ranges.coerceAtLeast

class TrackItemContent(
    private val list: List<AudioTrack>,
    private val currentId: String,
    private val highlighted: Boolean,
    private val isIndexed: Boolean,
    private val onIndexClick: (Int) -> Unit,
    private val view: AudioBook,
    private val onCourseClick: (String) -> Unit,
    private val width: Dp,
    private val onTrackClick: (AudioTrack) -> Unit,
) {
    @Composable
    fun itemContent(scope: LazyItemScope, index: Int) {
        val track = list[index]
        val isCurrent = track.id == currentId
        // Keyed on index but not on track, so the cached click follows the position. In the
        // non-indexed case nothing happens when the book has no course.
        val onClick: () -> Unit =
            remember(isIndexed, onIndexClick, index, view, onCourseClick) {
                {
                    if (isIndexed) onIndexClick(index)
                    else view.courseId?.let { onCourseClick(it) }
                }
            }
        // Subtracts 8 dp and clamps at zero, so a width of 24.dp gives 16.dp on each side and a
        // width of 4.dp gives 0.dp.
        val horizontalPadding = (width - 8.dp).coerceAtLeast(0.dp)
        val modifier =
            Modifier
                .padding(horizontal = horizontalPadding)
                .widthIn(max = 900.dp)
        // This is non-null only when indexed. It is remembered per track, so the lambda changes
        // when the row's track changes.
        val trackClick =
            if (isIndexed) {
                remember(onTrackClick, track) { { onTrackClick(track) } }
            } else {
                null
            }
        // indexNumber is one-based, so index 0 is shown as 1.
        AudioParts.audioRow(
            track = track,
            isCurrent = isCurrent,
            highlighted = highlighted,
            onClick = onClick,
            modifier = modifier,
            indexNumber = index + 1,
            showClockIcon = !isIndexed,
            onTrackClick = trackClick,
        )
    }
}
