/*
 * Draws one node of a chapter tree as a single row, plus a divider after every non-heading node.
 * The caller supplies the node, whether it is expanded, whether the course is purchased, and the
 * click handler. The row derives one lock state from the purchase flag and the item's free and
 * unlocked flags. That state controls whether the row can be clicked, how transparent it is, the
 * type icon's locked look and the trailing indicator. Headings get extra vertical padding, bold
 * titles and a tint while expanded.
 */
package app.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.coursedetails.components.ItemTypeIcon
import app.ui.coursedetails.ChapterProgressItem
import app.videoviewer.NewBadge
import app.videoviewer.VideoChip
import app.videoviewer.formatDuration
import app.videoviewer.ThinDivider

/**
 * Row of the chapter tree: type icon, title, metadata (duration, item count, page count),
 * FREE/NEW chips and an expand or lock indicator, indented by the node's depth.
 * Items that are neither purchased, free nor unlocked are dimmed and not clickable.
 */
@Composable
fun ChapterTreeItem(
    node: ChapterProgressItem,
    isExpanded: Boolean,
    isPurchased: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Nullable Boolean flags are compared with == true, so a null flag counts as false.
    val item = node.chapter
    // Each depth level adds 20dp to the 16dp start padding; for example, depth 2 gives 40, so the
    // content starts 56dp in.
    val indent: Int = node.depth * 20
    // A row is locked only when it is not purchased, not free and not unlocked. For example, an
    // unpurchased, non-free row with isUnlocked null is locked, while the same row with isUnlocked
    // true is not.
    val showLock = (!isPurchased && item.isFree != true) && item.isUnlocked != true
    val isHeading = item.type == "heading"
    // The enabled condition on clickable is the exact negation of showLock, so every locked row
    // ignores taps and every other row accepts them. indication = null removes the press ripple.
    // Alpha 0.5 dims only locked rows.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (isExpanded && isHeading)
                    Modifier.background(
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f)
                    )
                else
                    Modifier
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = item.isUnlocked == true || isPurchased || item.isFree == true,
                onClick = onClick
            )
            .then(if (showLock) Modifier.alpha(0.5f) else Modifier.alpha(1f))
            .padding(
                start = 16.dp + indent.dp + 0.dp,
                top = if (isHeading) 12.dp else 8.dp,
                end = 16.dp,
                bottom = if (isHeading) 12.dp else 8.dp
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The icon is told about the lock separately from the row alpha, so it can show its own
        // locked state.
        ItemTypeIcon(
            type = item.type,
            isNew = item.isNew == true,
            locked = showLock,
            color = MaterialTheme.colorScheme.primary
        )
        // weight(1f) gives the text column all the width left over, which keeps the trailing
        // indicator at the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // A missing title shows as empty text; long titles wrap to two lines and then end with
            // an ellipsis.
            Text(
                text = item.title ?: "",
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = if (isHeading) FontWeight.Bold else FontWeight.Normal,
                    letterSpacing = (-0.1).sp,
                    lineHeight = 18.sp
                )
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Nothing is shown when the duration is null or not positive. Otherwise it is
                // converted to Int and passed to formatDuration.
                item.duration?.let { duration ->
                    if (duration > 0) {
                        Text(
                            text = formatDuration(duration.toInt()),
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp)
                        )
                    }
                }
                // The item count is shown only for unlocked rows, and only when it is present and
                // positive.
                if (item.isUnlocked == true) {
                    item.itemCount?.let { count ->
                        if (count > 0) {
                            Text(
                                text = "$count items",
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp)
                            )
                        }
                    }
                }
                if (item.type == "pdf" || item.type == "document") {
                    // The page count appears only for the "pdf" and "document" types, and only
                    // when the asset and its page count exist and the count is above zero.
                    item.asset?.pages?.takeIf { it > 0 }?.let { pages ->
                        Text(
                            text = "$pages pages",
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp)
                        )
                    }
                }
                // The FREE chip disappears once the course is purchased, even for free items.
                if (item.isFree == true && !isPurchased) {
                    VideoChip(label = "FREE", color = MaterialTheme.colorScheme.primary)
                }
                // The NEW badge depends only on isNew, whatever the lock or purchase state.
                if (item.isNew == true) {
                    NewBadge(Color(0xFF4CAF50))
                }
            }
        }
        when {
            // An unlocked row shows an expand arrow that flips with isExpanded. Because showLock
            // requires isUnlocked not to be true, the two icon branches never overlap. Purchased
            // or free rows that are not unlocked get no trailing icon.
            item.isUnlocked == true -> Icon(
                imageVector = if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                modifier = Modifier.size(20.dp)
            )
            showLock -> Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = "Locked",
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                modifier = Modifier.size(16.dp)
            )
            else -> {}
        }
    }
    // The divider is placed after the Row, not inside it, so it is a sibling in the caller's
    // layout and is not indented by depth.
    if (!isHeading) {
        ThinDivider(startPadding = 0.dp)
    }
}
