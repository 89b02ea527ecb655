/*
 * Renders a horizontally paged section of video cards from a wrapper of video entries, and formats
 * their view counts. DirectVideoSectionItem draws nothing when there are no videos. Otherwise it
 * draws a header and a pager whose spacing and side padding grow with window width, and hands each
 * page's entry to DirectVideoCard. Each card stacks a cropped image and a vertical gradient under
 * a content column: an optional chip and view count at the top, a play button in the middle, and
 * chips, title and subtitle at the bottom. A tap anywhere on a card passes that card's entry to
 * the caller's callback, and formatCount with trimCount turns raw counts into short K and M
 * labels.
 */
package app.dashboard.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.progress.liteCardElevation
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.DirectVideoData
import com.selvario.models.DirectVideoResponseWrapper
import components.home.CoursesSectionHeader
import components.modifiers.sClickable
import theme.themedColor

@Composable
fun DirectVideoSectionItem(
    directVideoWrapper: DirectVideoResponseWrapper,
    onVideoPlayClick: (DirectVideoData) -> Unit,
    onViewMoreClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A null list is treated like an empty one, and the early return comes before any remembered
    // state or layout, so such a section takes no space at all.
    val videos = directVideoWrapper.videos.orEmpty()
    if (videos.isEmpty()) return

    val windowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
    // Widths are in dp against the 600 and 840 breakpoints: under 600 counts as phone, 600 up to
    // 839 as tablet, and 840 and up as wide. For example, a 700 dp window is tablet, which gives
    // 16 dp page spacing and 24 dp side padding below.
    val isPhone = !windowSizeClass.isWidthAtLeastBreakpoint(600)
    val isTablet = windowSizeClass.isWidthAtLeastBreakpoint(600) && !windowSizeClass.isWidthAtLeastBreakpoint(840)
    val isWide = windowSizeClass.isWidthAtLeastBreakpoint(840)
    val isPlayerVisible = remember { mutableStateOf(false) }
    val selectedVideo = remember { mutableStateOf<DirectVideoData?>(null) }

    Column(modifier = modifier.fillMaxWidth()) {
        // The header shows no "view more" here, whatever the section's action text.
        CoursesSectionHeader(
            title = directVideoWrapper.title,
            description = directVideoWrapper.subtitle,
            image = null,
            shouldShowMore = false,
            onViewMoreClick = {},
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
        )

        // pageCount is read through a lambda and pages index straight into videos, so a page index
        // always stays below videos.size.
        val pagerState = rememberPagerState(pageCount = { videos.size })
        val pageSpacing = when {
            isWide -> 20.dp
            isTablet -> 16.dp
            else -> 12.dp
        }
        // Each page is as wide as the pager minus both side paddings, and the padding area shows
        // the edges of neighbouring pages, so wider windows inset the current card more.
        val horizontalPadding = when {
            isWide -> 32.dp
            isTablet -> 24.dp
            else -> 16.dp
        }

        Column {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth(),
                pageSpacing = pageSpacing,
                contentPadding = PaddingValues(horizontal = horizontalPadding)
            ) { page ->
                DirectVideoCard(
                    video = videos[page],
                    onClick = onVideoPlayClick
                )
            }
        }
    }
}

@Composable
fun DirectVideoCard(
    video: DirectVideoData,
    onClick: (DirectVideoData) -> Unit,
    modifier: Modifier = Modifier
) {
    // The same remembered shape is used for the card and to clip the image, so both have the same
    // corner radius.
    val shape: Shape = remember { RoundedCornerShape(20.dp) }
    // Fills the play button and, at 20% alpha, its halo; the theme's primary color is passed
    // first, alongside the video's overlay colors.
    val fallbackColor = themedColor(
        MaterialTheme.colorScheme.primary,
        video.overlayColor,
        video.overlayColorDark
    )
    // Used for the title and, at 90% alpha, the subtitle; white is passed first, alongside the
    // video's text colors.
    val overlayColor = themedColor(Color.White, video.textColor, video.textColorDark)
    // Every default is transparent, so a missing or short gradientColors list leaves those stops clear. For
    // example, with one entry only the bottom stop gets a color and the upper two stay
    // transparent. Each stop passes the same entry as both color arguments.
    val defaultGradientColors = listOf(
        Color.Transparent,
        Color.Transparent,
        Color.Transparent
    )
    // Gradient stops are taken from the configured colors in reverse order.
    val gradientColors = listOf(
        themedColor(defaultGradientColors[2], video.gradientColors?.getOrNull(2), video.gradientColors?.getOrNull(2)),
        themedColor(defaultGradientColors[1], video.gradientColors?.getOrNull(1), video.gradientColors?.getOrNull(1)),
        themedColor(defaultGradientColors[0], video.gradientColors?.getOrNull(0), video.gradientColors?.getOrNull(0))
    )

    // The container is transparent with 0 dp elevation, so the card's look comes from the image
    // and gradient layers. The fixed aspect ratio makes height follow width, so every card in the
    // pager has the same height, and the whole card reports this video when tapped.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1.5222223f)
            .sClickable { onClick(video) },
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = liteCardElevation(0.dp)
    ) {
        // Children of this Box draw in order, so the image-and-gradient layer sits under the
        // content column.
        Box(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Without an image URL no image is drawn, and only the gradient shows over the
                // transparent card.
                video.imageUrl?.let { cardImage ->
                    ImageView(
                        url = cardImage,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(shape),
                        contentScale = ContentScale.Crop
                    )
                }
                // Drawn after the image so the gradient lies over it, with the three stops spread
                // evenly from top to bottom.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Brush.verticalGradient(gradientColors))
                )
            }

            // SpaceBetween leaves no gap here because the weighted middle box takes all remaining
            // height, which keeps the play button centered between the top row and the bottom
            // text.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // With SpaceBetween the chip sits at the start and the view count at the end; if
                // there is no bottom chip, the view count alone is placed at the start.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Only the first bottom chip is shown.
                    video.bottomChips?.firstOrNull()?.let { bottomChip ->
                        CourseChip(bottomChip)
                    }
                    video.viewCount?.let { viewCount ->
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = Color.Black.copy(alpha = 0.7f)
                        ) {
                            // For example, 15300 becomes 15.3K.
                            val count = formatCount(viewCount)
                            AppText(
                                text = count,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                                style = MaterialTheme.typography.labelMedium.copy(
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold
                                ),
                                color = Color.White
                            )
                        }
                    }
                }

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // The 100 dp halo and the 72 dp button are both centered, so the halo shows as
                    // a 14 dp ring around the button.
                    Box(
                        modifier = Modifier
                            .size(100.dp)
                            .background(fallbackColor.copy(alpha = 0.2f), CircleShape)
                    )
                    Surface(
                        modifier = Modifier.size(72.dp),
                        shape = CircleShape,
                        color = fallbackColor
                    ) {
                        // Taps are handled by the card's click modifier, not by this icon, which
                        // has no content description.
                        Icon(
                            imageVector = Icons.Filled.PlayArrow,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                }

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // An empty list is treated like null, so no zero-height Row is added and no
                    // extra 8 dp gap appears above the title.
                    video.chips?.takeIf { it.isNotEmpty() }?.let { chipList ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // At most three chips show; a list of five shows only its first three.
                            chipList.take(3).forEach { chip ->
                                CourseChip(chip)
                            }
                        }
                    }
                    // Title and subtitle each cut off after two lines with an ellipsis, and each
                    // is skipped entirely when null.
                    video.title?.let { title ->
                        AppText(
                            text = title,
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold
                            ),
                            color = overlayColor,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                    video.subtitle?.let { subtitle ->
                        AppText(
                            text = subtitle,
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp),
                            color = overlayColor.copy(alpha = 0.9f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                }
            }
        }
    }
}

/** A view count as it shows on a card: 950 -> "950", 1200 -> "1.2K", 3400000 -> "3.4M". */
internal fun formatCount(count: Long): String = when {
    // Dividing by a Double keeps the fraction: 3_400_000 gives 3.4 and so 3.4M. The million test
    // comes first, so such counts never reach the K branch; negative counts fall through to plain
    // toString.
    count >= 1_000_000 -> trimCount(count / 1_000_000.0) + "M"
    count >= 1_000 -> trimCount(count / 1_000.0) + "K"
    else -> count.toString()
}

/**
 * Locale.ROOT keeps the decimal separator a dot on every device, so removeSuffix(".0") matches:
 * 2000 gives "2.0", then "2", and so 2K, while "1.2" stays as it is.
 */
private fun trimCount(value: Double): String = String.format(java.util.Locale.ROOT, "%.1f", value).removeSuffix(".0")
