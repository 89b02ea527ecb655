/*
 * Renders the course-content list on the course details screen: a titled header, then one row per
 * chapter node, indented by its depth in the tree. Each row reads its node's item to decide
 * whether it is locked by purchase and whether it can be clicked. From the same item it picks the
 * background, leading icon, metadata chips and trailing indicator. ItemTypeIcon and ItemMetadata
 * are the shared pieces the row is built from, and formatDate turns an item's description into a
 * date label. The caller owns expansion and click handling, passing isExpanded and onClick in for
 * each row.
 */
package app.coursedetails.components

import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Check
import app.ui.coursedetails.ChapterProgressItem
import app.ui.coursedetails.CourseContentFilter
import app.time.TimeFormatter
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.draw.alpha
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import components.modifiers.sClickable
import app.icons.SIconView

/**
 * Static section header: a bold 24sp title followed by a faint divider, laid out full width with
 * 4dp spacing.
 */
@Composable
public fun CourseContentHeader(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        AppText(
            text = "Course Content",
            style = MaterialTheme.typography.titleLarge.copy(
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            ),
            color = MaterialTheme.colorScheme.onBackground
        )

        androidx.compose.material3.HorizontalDivider(
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
        )
    }
}

/**
 * Draws one node of the chapter tree and keeps no state of its own beyond the remembered date
 * label, so expanding or opening an item happens only through the caller's onClick and the
 * isExpanded flag it passes back in.
 */
@Composable
public fun ChapterContentItemClean(
    node: ChapterProgressItem,
    isExpanded: Boolean,
    isPurchased: Boolean,
    accentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val item = node.getItem()
    // Indentation grows by 24dp per tree level, so a node at depth 2 starts 48dp in.
    val depthPadding = (node.getDepth() * 24).dp
    // Free items stay open even without a purchase
    val isLockedByPurchase = !isPurchased && item.isFree() != true
    // A locked group still takes clicks so it can be expanded. For example, isPurchased false,
    // isFree null and hasChildren true gives a locked but clickable row, while the same item
    // without children is not clickable. A null hasChildren counts as false.
    val isClickEnabled = item.hasChildren() == true || !isLockedByPurchase

    // The current item wins over the expanded state, so a current group that is expanded still
    // gets the accent tint rather than the surface variant.
    val itemBackground =
        if (item.isCurrent() == true)
            accentColor.copy(alpha = 0.05f)
        else if (isExpanded)
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        else
            Color.Transparent

    // Modifier order matters here: the start padding comes before the click and background, so the
    // indent area is neither clickable nor tinted. The final 12dp padding sits inside the rounded
    // background.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = depthPadding)
            .sClickable(enabled = isClickEnabled, onClick = onClick)
            .background(itemBackground, RoundedCornerShape(8.dp))
            .padding(12.dp)
    ) {

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The current item is drawn as completed, which gives it the accent tint. Only
            // headings can receive an image URL, built from the item's filter value; every other
            // type shows its type icon.
            ItemTypeIcon(
                itemType = item.getType(),
                isCompleted = item.isCurrent() == true,
                isLocked = isLockedByPurchase,
                accentColor = accentColor,
                imageUrl = if (item.getType() == "heading")
                    CourseContentFilter.fromValue(item.getFilter())
                else null
            )

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // A null title renders as empty text. Locked titles are dimmed to half opacity,
                // and long titles are cut to two lines with an ellipsis.
                AppText(
                    text = item.getTitle() ?: "",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = if (item.getType() == "heading") FontWeight.SemiBold else FontWeight.Medium
                    ),
                    color = if (isLockedByPurchase)
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                    else
                        MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only pdf, audio and video get a type-specific chip, and each is skipped when
                    // its value is null or not positive; other types add nothing here.
                    when (item.getType()) {
                        "pdf" -> {
                            val pages = item.getAsset()?.getPages()
                            if (pages != null && pages > 0) {
                                ItemMetadata(Icons.Default.Description, "${pages} pages", isLockedByPurchase)
                            }
                        }

                        "audio" -> {
                            val duration = item.getDuration()
                            if (duration != null && duration > 0) {
                                ItemMetadata(Icons.Default.Headphones, TimeFormatter.format(duration), isLockedByPurchase)
                            }
                        }

                        "video" -> {
                            val duration = item.getDuration()
                            if (duration != null && duration > 0) {
                                ItemMetadata(Icons.Default.PlayCircle, TimeFormatter.format(duration), isLockedByPurchase)
                            }
                        }
                    }
                    if (item.getType() != "heading") {
                        // Keyed on the description, so the date is reformatted only when that text
                        // changes, not on every recomposition; a null result shows no date chip.
                        val formattedDate = remember(item.getDescription()) { formatDate(item.getDescription()) }
                        formattedDate?.let {
                            ItemMetadata(Icons.Default.CalendarToday, it, isLockedByPurchase)
                        }
                    }
                    // The item-count and total chips appear only for nodes with children and a
                    // positive count. The size chip is nested inside, so it is hidden whenever the
                    // count is missing or zero, and it is formatted with the same time formatter
                    // used for durations.
                    if (item.hasChildren() == true) {
                        val count = item.getItemCount()
                        if (count != null && count > 0) {
                            ItemMetadata(Icons.Default.List, "${count} items", isLockedByPurchase)
                            val size = item.getSize()
                            if (size != null && size > 0) {
                                ItemMetadata(Icons.Default.Schedule, TimeFormatter.format(size), isLockedByPurchase)
                            }
                        }
                    }
                    // The FREE badge is shown only to users who have not purchased, which are also
                    // the only users for whom the free flag changes the lock state.
                    if (item.isFree() == true && !isPurchased) {
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = Color(0xFF4CAF50).copy(alpha = 0.15f)
                        ) {
                            AppText(
                                text = "FREE",
                                style = MaterialTheme.typography.labelSmall,
                                color = Color(0xFF4CAF50)
                            )
                        }
                    }
                }
            }

            // At most one trailing indicator is shown, chosen in priority order. Groups always
            // show the expand arrow even when locked, then locked leaves show a lock, then the
            // current leaf shows a check. An unlocked, non-current leaf shows nothing.
            if (item.hasChildren() == true) {
                val statusIcon = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown
                SIconView(
                    imageVector = statusIcon,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            } else if (isLockedByPurchase) {
                SIconView(
                    imageVector = Icons.Default.Lock,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                )
            } else if (item.isCurrent() == true) {
                SIconView(
                    imageVector = Icons.Default.Check,
                    modifier = Modifier.size(20.dp),
                    tint = accentColor
                )
            }
        }
    }

}

/**
 * Returns null for null or blank input, and also when the formatter yields blank text or the
 * literal "Invalid Date", so callers get either a displayable day-month-year label or null.
 */
private fun formatDate(rawDate: String?): String? {
    if (rawDate.isNullOrBlank()) return null

    val outputFormat = "dd MMM yyyy"
    val formatted = DateFormatter.format(rawDate, outputFormat)

    return if (!formatted.isBlank() && formatted != "Invalid Date") formatted else null
}


/**
 * Square 40dp badge for an item type, whose background is the resolved tint at 15% opacity.
 */
@Composable
public fun ItemTypeIcon(
    itemType: String?,
    isCompleted: Boolean,
    isLocked: Boolean,
    accentColor: Color,
    imageUrl: String? = null
) {
    // Each known type maps to an icon and a fixed colour; quiz and test share one pair. Null or
    // unrecognised types fall back to the article icon in the theme's primary colour.
    val iconPair = when (itemType) {
        "pdf" -> Icons.Default.Description to Color(0xFF2196F3)
        "link" -> Icons.Default.Link to Color(0xFF9C27B0)
        "audio" -> Icons.Default.Headphones to Color(0xFF7C3AED)
        "video" -> Icons.Default.PlayCircle to Color(0xFFE91E63)
        "heading" -> Icons.Default.Folder to Color(0xFFFFA500)
        "quiz", "test" -> Icons.Default.Quiz to Color(0xFF4CAF50)
        else -> Icons.Default.Article to MaterialTheme.colorScheme.primary
    }

    val (icon, iconColor) = iconPair

    // Completion outranks locking, so an item that is both current and locked still shows the
    // accent colour.
    val resolvedTint = when {
        isCompleted -> accentColor
        isLocked -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
        else -> iconColor
    }

    Surface(
        modifier = Modifier.size(40.dp),
        shape = RoundedCornerShape(8.dp),
        color = resolvedTint.copy(alpha = 0.15f)
    ) {
        // When an image URL is given, the image fills and crops to the whole badge instead of the
        // icon, fading to half opacity when locked; the tint then only colours the background.
        if (imageUrl != null) {
            ImageView(
                imageUrl,
                Modifier.fillMaxSize().alpha(if (isLocked) 0.5f else 1f),
                null,
                ContentScale.Crop
            )
        } else {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                SIconView(
                    imageVector = icon,
                    modifier = Modifier.size(20.dp),
                    tint = resolvedTint
                )
            }
        }
    }

}

/**
 * Small icon-and-label chip used for the row's metadata. Locked items drop both parts from 50% to
 * 30% opacity so they read as unavailable.
 */
@Composable
public fun ItemMetadata(icon: ImageVector, text: String, isLocked: Boolean, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SIconView(
            imageVector = icon,
            modifier = Modifier.size(12.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(
                alpha = if (isLocked) 0.3f else 0.5f
            )
        )
        AppText(
            text = text,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurface.copy(
                alpha = if (isLocked) 0.3f else 0.5f
            )
        )
    }

}
