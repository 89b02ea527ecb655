/*
 * Renders one titled section of video cards from a VideoResponseWrapper, laid out either as a
 * full-width vertical stack or as a horizontally scrolling row. VideoSectionItem builds the
 * header, picks the layout and passes each VideoData to VideoCardVertical or VideoCardHorizontal.
 * Both cards place a VideoThumbnail beside or above a VideoDetails block and set isCompact to
 * match the card. That flag controls the play button size, whether the duration and premium badges
 * appear, and whether the description is shown. A tap reports the video's url upward, and a video
 * with no url ignores taps.
 */
package app.dashboard.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.ChipData
import com.selvario.models.VideoData
import com.selvario.models.VideoResponseWrapper
import components.home.CoursesSectionHeader
import components.modifiers.sClickable
import components.utils.formatDuration
import app.icons.AppIcons
import app.icons.SIconView

/**
 * Any wrapper field may be null. A null videos list gives an empty body, and a null isPinned hides
 * the header's view-more action.
 */
@Composable
fun VideoSectionItem(
    videoWrapper: VideoResponseWrapper,
    onVideoClick: (String) -> Unit,
    onViewMoreClick: () -> Unit,
    modifier: Modifier = Modifier,
) {

    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        // header
        CoursesSectionHeader(
            title = videoWrapper.title,
            description = videoWrapper.subtitle,
            // The header's third and fourth values by position: its image and its "view more".
            image = videoWrapper.description,
            shouldShowMore = videoWrapper.isPinned ?: false,
            onViewMoreClick = onViewMoreClick,
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
        )


        // Only an explicit true selects the stacked list; false and null both fall through to the
        // carousel. The header's view-more follows isPinned, so the two flags vary independently.
        if (videoWrapper.showMore == true) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, end = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A plain Column composes every video at once rather than lazily, each as a
                // compact vertical card.
                videoWrapper.videos?.forEach { video ->
                    VideoCardVertical(
                        video = video,
                        onClick = {
                            video.url?.let { onVideoClick(it) }
                        }
                    )
                }
            }
        } else {
            // Carousel branch: items are composed lazily as they scroll into view, with 24dp
            // padding at both ends and 24dp gaps between cards.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Lazy lists need distinct keys, so url values must be unique within the list. A
                // video without a url falls back to its hash code as its key.
                items(
                    items = videoWrapper.videos ?: emptyList(),
                    key = { it.url ?: it.hashCode() },
                ) { video ->
                    VideoCardHorizontal(
                        video = video,
                        onClick = {
                            video.url?.let { onVideoClick(it) }
                        }
                    )
                }
            }
        }
    }
}

// ============================================================================
// HORIZONTAL VIDEO CARD (for carousels/lists)
// ============================================================================

@Composable
fun VideoCardHorizontal(
    video: VideoData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The fixed 200dp width gives every carousel card the same size. With the 16:9 thumbnail
    // below, the image is 200 × 9 / 16 = 112.5dp tall.
    Column(
        modifier = modifier
            .width(200.dp)
            .sClickable(onClick = onClick)

    ) {
        // Full-size thumbnail: gets the top-left chips and draws the duration and premium badges.
        VideoThumbnail(
            imageUrl = video.thumbnail,
            duration = video.duration,
            isPaid = video.isPaid,
            isPurchased = video.isPurchased,
            isCompact = false,
            topLeftChips = video.topLeftChips,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
        )

        // Gap between the thumbnail and the text, which sits below the image in this card.
        Spacer(modifier = Modifier.height(8.dp))

        // Video Info
        VideoDetails(
            title = video.title,
            instructor = video.instructor,
            description = video.description,
            isCompact = false,
            thumbnailBottomChips = video.bottomChips
        )
    }
}

// ============================================================================
// VERTICAL VIDEO CARD (for lists/grids)
// ============================================================================

@Composable
fun VideoCardVertical(
    video: VideoData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Row form: thumbnail on the left, text on the right, 12dp apart.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .sClickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Fixed 120dp width, so the thumbnail is 120 × 9 / 16 = 67.5dp tall. Compact mode and null
        // chips mean no chip, duration or premium badge here. The VideoDetails beside it uses
        // weight(1f), so it takes all the width left after 120dp plus the 12dp gap.
        VideoThumbnail(
            imageUrl = video.thumbnail,
            duration = video.duration,
            isPaid = video.isPaid,
            isPurchased = video.isPurchased,
            isCompact = true,
            topLeftChips = null,
            modifier = Modifier
                .width(120.dp)
                .aspectRatio(16f / 9f)
        )

        // Video Info
        VideoDetails(
            title = video.title,
            instructor = video.instructor,
            description = video.description,
            isCompact = true,
            modifier = Modifier.weight(1f), thumbnailBottomChips = null
        )
    }
}

// ============================================================================
// VIDEO THUMBNAIL
// ============================================================================

@Composable
fun VideoThumbnail(
    imageUrl: String?,
    duration: Long?,
    isPaid: Boolean?,
    isPurchased: Boolean?,
    isCompact: Boolean = false,
    topLeftChips: List<ChipData>?,
    modifier: Modifier = Modifier
) {
    // remember keeps one shape instance for this thumbnail across recompositions. The same shape
    // is used for clipping.
    val shape = remember { RoundedCornerShape(12.dp) }

    // Box children draw in order: image, dim overlay with play button, chip, then badges, each
    // later one on top. The clip keeps the cropped image inside the rounded corners. The
    // surface-variant background shows through wherever no image is drawn.
    Box(
        modifier = modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
    ) {
        // With a null url no image is composed, and only the background sits under the overlay.
        imageUrl?.let {
            ImageView(
                url = it,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // Dim overlay with play button
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.3f)),
            contentAlignment = Alignment.Center
        ) {
            // Play button is 28dp with a 16dp icon when compact, otherwise 40dp with a 24dp icon.
            Surface(
                modifier = Modifier.size(if (isCompact) 28.dp else 40.dp),
                shape = CircleShape,
                color = Color.White.copy(alpha = 0.9f)
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    SIconView(
                        painter = AppIcons.play,
                        modifier = Modifier.size(if (isCompact) 16.dp else 24.dp),
                        tint = Color.Black
                    )
                }
            }
        }

        // Only the first chip is shown; a null or empty list shows none.
        topLeftChips?.firstOrNull()?.let {
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp)
            ) {
                CourseChip(it)
            }
        }



        // The badges below belong only to the full-size thumbnail.
        if (!isCompact) {
            // Duration badge
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // This spacer takes no width, and SpaceBetween pushes the last child to the far
                // edge. So the duration badge lands in the bottom-end corner. With no duration,
                // the row holds only the spacer and draws nothing.
                Spacer(modifier = Modifier.weight(1f, fill = false))
                // A null duration hides the badge entirely.
                duration?.let {
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color.Black.copy(alpha = 0.8f)
                    ) {
                        // The Long is turned into a String first, because formatDuration takes
                        // text.
                        AppText(
                            text = formatDuration(it.toString()),
                            modifier = Modifier.padding(
                                horizontal = 6.dp,
                                vertical = 3.dp
                            ),
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            ),
                            color = Color.White
                        )
                    }
                }
            }


            // Premium badge, shown only when there is no top-left chip
            if (isPaid == true && topLeftChips.isNullOrEmpty()) {
                // A null isPaid counts as not paid, so no badge is drawn.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                ) {
                    // An isPurchased of exactly true picks the "Purchased" label and its fill
                    // color. False or null gives "Premium" with the other color.
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = if (isPurchased == true) Color(0xFF4CAF50) else Color(0xFFFFC107)
                    ) {
                        AppText(
                            text = if (isPurchased == true) "Purchased" else "Premium",
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Black
                            ),
                            color = Color.Black
                        )
                    }
                }
            }
        }

    }
}

// ============================================================================
// VIDEO DETAILS
// ============================================================================

@Composable
fun VideoDetails(
    title: String?,
    instructor: String?,
    description: String?,
    isCompact: Boolean,
    thumbnailBottomChips: List<ChipData>?,
    modifier: Modifier = Modifier
) {
    // Each block below is skipped when its value is null, in this order: chips, title, instructor,
    // description. A spacer follows a block only when that block is drawn.
    Column(
        modifier = modifier
    ) {


        // Bottom chips, at most two
        thumbnailBottomChips
            ?.takeIf { it.isNotEmpty() }
            ?.let { chips ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Extra chips past the second are dropped. The following 4dp spacer appears
                    // only when at least one chip was drawn.
                    chips.take(2).forEach { chip ->
                        CourseChip(chip)
                    }
                }
                Spacer(modifier = Modifier.height(4.dp))
            }

        // Title
        title?.let {
            // Long titles are cut to two lines and end with an ellipsis.
            AppText(
                text = it,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.ExtraBold),
                color = MaterialTheme.colorScheme.onBackground,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (isCompact) 2 else 2
            )
            // The gap sits inside the let, so a missing title leaves no blank space above the
            // instructor line.
            Spacer(modifier = Modifier.height(4.dp))
        }

        // Instructor
        instructor?.let {
            // The name is prefixed with "A video by " and kept to a single line.
            AppText(
                text = "A video by $it",
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.8f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // Description
        if (!isCompact) {
            // Description appears only on full-size cards and is capped at two lines.
            description?.let {
                // The spacer sits inside the let, so a null description adds no trailing gap.
                Spacer(modifier = Modifier.height(4.dp))
                // Lower alpha than the instructor line (0.6 against 0.8) sets the description back
                // visually.
                AppText(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }
}
