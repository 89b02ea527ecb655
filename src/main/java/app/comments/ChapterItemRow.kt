/*
 * Draws one row of a video's chapter list: the chapter's start time in a fixed-width column, then
 * its title. The whole row is clickable and calls onClick. The row passed as selected gets a
 * semibold title in the primary colour.
 */
package app.comments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.videoviewer.formatDuration
import com.selvario.models.VideoChapterItem

/** One chapter of the video: where it starts and its title; the one playing is marked. */
@Composable
fun renderChapterItem(item: VideoChapterItem, isSelected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme
    Row(
        modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // startSeconds times 1000L gives milliseconds as a Long for formatDuration; 95 seconds
        // becomes 95000. The fixed 56 dp width keeps every title starting in line.
        Text(
            formatDuration(item.startSeconds * 1000L),
            style = MaterialTheme.typography.labelLarge,
            color = colors.primary,
            modifier = Modifier.width(56.dp),
        )
        // Only the selected row changes weight and colour; the others keep the normal onSurface
        // look.
        Text(
            item.title,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            color = if (isSelected) colors.primary else colors.onSurface,
        )
    }
}
