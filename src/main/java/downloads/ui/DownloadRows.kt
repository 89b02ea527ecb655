/*
 * Draws each kind of row in the downloads list. Headings are plain text, a download under way is
 * its title over a progress bar, and a saved file is an icon, a title, a size-and-date line and a
 * delete button. Sizes go through formatSize in decimal units, and dates come from one shared
 * formatter.
 */
package downloads.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Always uses English month names, whatever the system locale: the day has no leading zero, the
 * month is abbreviated and the year has four digits.
 */
private val savedFormat = SimpleDateFormat("d MMM yyyy", Locale.ENGLISH)

/** "12.4 MB" style size. */
internal fun formatSize(bytes: Long): String = when {
    // Units are decimal, not 1024-based, so 1_500_000_000 bytes reads "1.5 GB". Locale.ROOT keeps
    // the dot as the decimal separator.
    bytes >= 1_000_000_000 -> "%.1f GB".format(Locale.ROOT, bytes / 1e9)
    // The checks run from the top and the first bound met wins, so 12_400_000 bytes lands here as
    // "12.4 MB".
    bytes >= 1_000_000 -> "%.1f MB".format(Locale.ROOT, bytes / 1e6)
    // KB has no decimals, so 1_499 bytes shows "1 KB", while 999 falls through to "999 B".
    bytes >= 1_000 -> "%.0f KB".format(Locale.ROOT, bytes / 1e3)
    else -> "$bytes B"
}

@Composable
fun CourseSectionHeader(item: DownloadListItem.CourseItem, modifier: Modifier = Modifier) {
    // The number in brackets is the item's count field, e.g. "Physics (3)".
    Text(
        text = "${item.title} (${item.count})",
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
    )
}

@Composable
fun ChapterSectionHeader(item: DownloadListItem.ChapterItem2, modifier: Modifier = Modifier) {
    Text(
        text = item.title,
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
fun DownloadingItemRow(item: DownloadListItem.DownloadingItem, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(item.title, style = MaterialTheme.typography.bodyLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Progress runs from 0 to 1 and is passed as a lambda, so the bar reads it when drawn.
        LinearProgressIndicator(progress = { item.progress }, modifier = Modifier.fillMaxWidth())
    }
}

/** A saved video or PDF: a tap opens it, the bin asks to delete it. */
@Composable
fun CompletedItemRow(
    item: DownloadListItem.CompletedItem,
    onClick: () -> Unit,
    onRequestDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable comes before padding, so a tap on the padding also opens the file.
    Row(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick).padding(start = 16.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Videos get a play icon and any other kind (PDF) gets a document icon. The icon is
        // decorative, so it has no content description.
        Icon(
            imageVector = if (item.kind == DownloadListItem.Kind.VIDEO) Icons.Filled.PlayCircle else Icons.Filled.Description,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        // Takes the width left between the icon and the button, so a long title wraps to two lines
        // and then ellipsizes.
        Column(Modifier.weight(1f)) {
            Text(item.title, style = MaterialTheme.typography.bodyLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(
                text = "${formatSize(item.sizeBytes)} · saved ${savedFormat.format(Date(item.savedAt))}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Only reports the request; the caller decides whether anything is deleted.
        IconButton(onClick = onRequestDelete, content = DownloadsSingletons.deleteIconContent)
    }
}
