/*
 * Draws one row of a lazy list of audio marks, showing the mark's title and its formatted time.
 * The row whose index equals currentIndex is drawn bold in highlightColor. Clicking a row seeks to
 * that mark through MarkSeekAction. Every entry of items must be an AudioMark, or the cast fails.
 */
package app.audio.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.audio.AudioMark
import com.selvario.audio.DurationFormatter

class NowPlayingItemContent(
    private val items: List<Any?>,
    private val onSeek: (Long) -> Unit,
    private val currentIndex: State<Int>,
    private val highlightColor: Color,
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        val mark = items[index] as AudioMark
        // Reading currentIndex.value here makes the row recompose when the current index changes.
        val isCurrent = index == currentIndex.value
        // Keyed on onSeek and mark, so recompositions reuse one handler until either changes.
        val onClick = remember(onSeek, mark) { MarkSeekAction(onSeek, mark) }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClickLabel = "Play " + mark.title(), onClick = onClick)
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title the leftover width, so a long title ellipsizes after two
            // lines and the time stays visible.
            Text(
                text = mark.title(),
                color = if (isCurrent) highlightColor else AppColors.palette.inactiveText(),
                fontSize = 15.sp,
                fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                modifier = Modifier.weight(1f),
            )
            // The time is converted with toLong before it is formatted.
            Text(
                text = DurationFormatter.format(mark.timeSeconds().toLong()),
                color = AppColors.palette.mutedText(),
                fontSize = 13.sp,
                modifier = Modifier.padding(start = 12.dp),
            )
        }
    }
}
