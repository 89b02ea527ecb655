/*
 * Renders one row of a chapter tree: an indented line with a type icon, a title, a metadata row
 * and a trailing arrow or lock icon, followed by a thin divider unless the row is a heading.
 * Access is worked out once from the node's item and the caller's purchase flag. That result
 * drives whether the row is clickable, how dimmed it is, the icon's locked state and which
 * trailing icon appears. The row holds no expansion state of its own: the caller passes isExpanded
 * and handles onClick.
 */
package app.videoviewer.components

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
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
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
import app.coursedetails.ChapterTreeNode
import app.coursedetails.components.ItemTypeIcon
import app.videoviewer.ThinDivider as ItemDivider
import app.videoviewer.StatusBadge
import app.videoviewer.formatDuration

@Composable
fun ChapterTreeItem(
    node: ChapterTreeNode,
    isExpanded: Boolean,
    isPurchased: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Nullable flags on the item are compared with == true throughout, so a null isFree,
    // hasChildren or isWatched counts as false.
    val item = node.item
    // Each depth level adds 20dp to the fixed 16dp start padding, so a node at depth 2 starts at
    // 56dp.
    val indent = (node.depth * 20).dp

    // Purchased or free items can be opened
    val isAccessible = isPurchased || item.isFree == true

    // Determine clickability
    val isDisabled = !isAccessible && item.hasChildren != true
    // Only the exact type string "heading" gets bold text, 12dp vertical padding, the tint when
    // expanded and no divider below.
    val isHeading = item.type == "heading"

    // The click enabled flag is exactly the negation of isDisabled. A locked item with children
    // stays clickable so it can still be expanded. Indication is null, so there is no press
    // ripple, and remember keeps one interaction source across recompositions. The 0.5 alpha dims
    // the whole row, icon and badges included.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (isExpanded && isHeading) Modifier.background(
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f)
            ) else Modifier)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = item.hasChildren == true || isAccessible,
                onClick = onClick
            )
            .alpha(if (isDisabled) 0.5f else 1f)
            .padding(
                start = 16.dp + indent,
                end = 16.dp,
                top = if (isHeading) 12.dp else 8.dp,
                bottom = if (isHeading) 12.dp else 8.dp
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Icon
        ItemTypeIcon(
            itemType = item.type,
            isCompleted = item.isWatched == true,
            isLocked = isDisabled,
            accentColor = MaterialTheme.colorScheme.primary
        )

        // Title and metadata
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // A null title shows as empty text, capped at two lines with an ellipsis.
            Text(
                text = item.title ?: "",
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = if (isHeading) FontWeight.Bold else FontWeight.Normal,
                    letterSpacing = (-0.1).sp,
                    lineHeight = 18.sp
                ),
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            // Each metadata piece appears only when its data is present. A duration must be
            // positive and is truncated to whole units by toInt before formatting.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Duration
                item.duration?.takeIf { it > 0 }?.let { duration ->
                    Text(
                        text = formatDuration(duration.toInt()),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp)
                    )
                }

                // Item count for items with children
                if (item.hasChildren == true && item.childCount != null && item.childCount!! > 0) {
                    // The child count needs hasChildren true and a count above zero, so 5 reads "5
                    // items" while 0 or null shows nothing.
                    Text(
                        text = "${item.childCount} items",
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp)
                    )
                }

                // Page count for PDFs/documents
                if (item.type == "pdf" || item.type == "document") {
                    // Pages are shown only for the "pdf" and "document" types, and only when the
                    // asset reports a positive page count.
                    item.asset?.pageCount?.takeIf { it > 0 }?.let { pages ->
                        Text(
                            text = "$pages pages",
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp)
                        )
                    }
                }

                // Free badge when not purchased
                if (item.isFree == true && !isPurchased) {
                    // The FREE badge is hidden once purchased, since every item is then accessible
                    // anyway.
                    StatusBadge("FREE", MaterialTheme.colorScheme.primary)
                }

                // Checkmark for completed
                if (item.isWatched == true) {
                    // The checkmark uses a fixed green rather than a theme color.
                    StatusBadge("✓", Color(0xFF4CAF50))
                }
            }
        }

        // Expand/lock icon
        when {
            // Children take precedence: an item with children shows an arrow, up when expanded and
            // down when collapsed, even if it is not accessible.
            item.hasChildren == true -> {
                Icon(
                    imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            }
            // Because isDisabled already excludes items with children, the lock only ever appears
            // on leaf items.
            isDisabled -> {
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = "Locked",
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                )
            }
        }
    }

    // Divider below non-heading items
    if (!isHeading) {
        // The divider sits outside the Row, so it is neither indented nor dimmed by the row's
        // modifiers.
        ItemDivider(0.dp)
    }
}
