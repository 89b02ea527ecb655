/*
 * Draws the course-content section: a bold "Course Content" title over a faint divider, then one
 * row per chapter node with a type tile, title, metadata line and trailing state icon.
 * ChapterContentItemClean works out locked and clickable state from the purchase and preview
 * flags. It passes that state down to ItemTypeIcon and ItemMetadata, which fade their colours when
 * locked. Expansion is held by the caller: the row reads isExpanded only for its background and
 * chevron, and reports taps through onClick.
 */
package coursedetails.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.text.STextView
import app.coursedetails.ChapterItem2
import format.DurationFormatter
import icon.AppIcon
import iconpack.IconPack
import icons.Check
import icons.ChevronDown
import icons.ChevronUp
import icons.Circle
import icons.Clock
import icons.Document
import icons.Heading
import icons.ItemList
import icons.Link
import icons.Lock
import icons.Play
import icons.Quiz

// ============================================================================
// COURSE CONTENT HEADER
// ============================================================================

@Composable
fun CourseContentHeader(
    modifier: Modifier = Modifier
) {
    // Title and divider are 4dp apart from spacedBy, and the divider's own 8dp top padding adds to
    // that, giving a 12dp visual gap.
    Column(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        STextView(
            text = "Course Content",
            style = MaterialTheme.typography.titleLarge.copy(
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            ),
            color = MaterialTheme.colorScheme.onBackground
        )

        Divider(
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
        )
    }
}


/**
 * Draws one node of the chapter tree; the node's depth controls its indent, and its item supplies
 * the type, flags and counts read below.
 */
@Composable
fun ChapterContentItemClean(
    node: ChapterItem2,
    isExpanded: Boolean,
    isPurchased: Boolean,
    accentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val item = node.item
    // Each tree level indents by 24dp, so a node at depth 2 starts 48dp in.
    val indent = (node.depth * 24).dp
    // A null isPreview counts as not a preview, because only an explicit true passes.
    val isPreview = item.isPreview == true
    // Buying the course unlocks every item; without a purchase, only preview items stay open. For
    // example, isPurchased false with isPreview null gives isLocked true.
    val isLocked = !isPurchased && !isPreview
    // Folders can always be toggled; other items only when unlocked
    val canClick = item.isFolder == true || !isLocked

    // Completion is checked before expansion, so a completed folder keeps the 5% accent tint even
    // while it is expanded.
    val backgroundColor = when {
        item.isCompleted == true -> accentColor.copy(alpha = 0.05f)
        isExpanded -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        else -> Color.Transparent
    }

    // The indent padding comes before clickable and background, so the indented margin neither
    // responds to taps nor gets tinted. The 12dp inner padding comes after background, so the
    // rounded tint also covers the padded area around the content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = indent)
            .clickable(
                enabled = canClick,
                onClick = onClick
            )
            .background(backgroundColor, RoundedCornerShape(8.dp))
            .padding(12.dp)
    ) {
        // Holds the type tile, a weighted text column that takes the leftover width, and an
        // optional trailing icon.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            ItemTypeIcon(
                itemType = item.type,
                isCompleted = item.isCompleted == true,
                isLocked = isLocked,
                accentColor = accentColor
            )

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {

                // A missing title shows as empty text rather than failing.
                val title = item.title ?: ""

                val titleColor =
                    if (isLocked) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                    else MaterialTheme.colorScheme.onSurface

                STextView(
                    text = title,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = if (item.type == "heading") FontWeight.SemiBold else FontWeight.Medium
                    ),
                    color = titleColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                // ---------------- METADATA -----------------------------------
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {

                    // Only video and pdf items get a type-specific metadata entry; all other
                    // types, including null, add nothing here.
                    when (item.type) {
                        "video" -> {
                            // A null or non-positive duration hides the entry, so
                            // DurationFormatter.format only receives values above zero.
                            item.duration?.let {
                                if (it > 0L) {
                                    ItemMetadata(
                                        icon = IconPack.Solid.Play,
                                        text = DurationFormatter.format(it),
                                        isLocked = isLocked
                                    )
                                }
                            }
                        }
                        "pdf" -> {
                            // Needs both an asset and a positive page count; a count of 12 is
                            // shown as "12 pages".
                            item.asset?.pageCount?.let {
                                if (it > 0) {
                                    ItemMetadata(
                                        icon = IconPack.Solid.Document,
                                        text = "$it pages",
                                        isLocked = isLocked
                                    )
                                }
                            }
                        }
                    }

                    // Folder metadata shows only when itemCount is above zero. A folder with a
                    // null or zero count shows neither its count nor its total duration, even if
                    // totalDuration is set.
                    if (item.isFolder == true && item.itemCount != null && item.itemCount!! > 0) {
                        ItemMetadata(
                            icon = IconPack.Solid.ItemList,
                            text = "${item.itemCount} items",
                            isLocked = isLocked
                        )

                        // Total duration is shown only when positive, just like a video's
                        // duration.
                        item.totalDuration?.let {
                            if (it > 0L) {
                                ItemMetadata(
                                    icon = IconPack.Solid.Clock,
                                    text = DurationFormatter.format(it),
                                    isLocked = isLocked
                                )
                            }
                        }
                    }

                    if (item.isPreview == true && !isPurchased) {
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = Color(0xFF4CAF50).copy(alpha = 0.15f)
                        ) {
                        }
                    }
                }
            }

            // Trailing icon priority is folder chevron, then lock, then check. So a locked folder
            // still shows its chevron, and a completed but locked item shows the lock.
            if (item.isFolder == true) {
                AppIcon(
                    if (isExpanded) IconPack.Solid.ChevronUp else IconPack.Solid.ChevronDown,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            } else if (isLocked) {
                AppIcon(
                    IconPack.Solid.Lock,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                )
            } else if (item.isCompleted == true) {
                AppIcon(
                    IconPack.Solid.Check,
                    modifier = Modifier.size(20.dp),
                    tint = accentColor
                )
            }
        }
    }
}



/**
 * Maps the item type string to a glyph and a base colour; an unknown or null type falls back to a
 * circle in the theme's primary colour.
 */
@Composable
fun ItemTypeIcon(
    itemType: String?,
    isCompleted: Boolean,
    isLocked: Boolean,
    accentColor: Color
) {
    // "quiz" and "test" share one glyph and colour.
    val (icon, color) = when (itemType) {
        "video" -> IconPack.Solid.Play to Color(0xFFE91E63)
        "pdf" -> IconPack.Solid.Document to Color(0xFF2196F3)
        "quiz", "test" -> IconPack.Solid.Quiz to Color(0xFF4CAF50)
        "heading" -> IconPack.Solid.Heading to Color(0xFFFFA500)
        "link" -> IconPack.Solid.Link to Color(0xFF9C27B0)
        else -> IconPack.Solid.Circle to MaterialTheme.colorScheme.primary
    }

    // Completion beats locking here, so a completed item keeps its accent tint even when it is
    // locked. This differs from the trailing icon, where the lock wins.
    val tint = when {
        isCompleted -> accentColor
        isLocked -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
        else -> color
    }

    // The 40dp tile uses the same tint at 15% alpha, so the background and glyph always share one
    // hue.
    Surface(
        modifier = Modifier.size(40.dp),
        shape = RoundedCornerShape(8.dp),
        color = tint.copy(alpha = 0.15f)
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(
                icon,
                modifier = Modifier.size(20.dp),
                tint = tint
            )
        }
    }
}

/**
 * Draws a small icon and label pair for the row's metadata line.
 */
@Composable
fun ItemMetadata(
    icon: ImageVector,
    text: String,
    isLocked: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        modifier = modifier
    ) {
        // Icon and text use the same alpha, 0.3 when locked and 0.5 otherwise, so a locked entry
        // reads as fainter than an open one.
        AppIcon(
            icon,
            modifier = Modifier.size(12.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = if (isLocked) 0.3f else 0.5f)
        )
        STextView(
            text = text,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = if (isLocked) 0.3f else 0.5f)
        )
    }
}
