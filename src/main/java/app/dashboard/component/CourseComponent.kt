/*
 * Renders course cards for a dashboard and the shimmering placeholders shown in their place while
 * content loads. CourseCard stacks CourseThumbnail, which is a cropped image with an optional
 * top-left chip and an unavailable badge, above CourseDetails, which shows chips, title, author,
 * price block, short description and a final chip row; every chip goes through CourseChip.
 * ShimmerCourseGrid creates one infinite transition and passes its progress State to every
 * ShimmerCourseCard and ShimmerLine, so all placeholders sweep in step. That State is read only at
 * draw time inside applyShimmer, so animation frames redraw without recomposing the cards.
 */
package app.dashboard.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import badges.UnavailableBadge
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.ChipData
import com.selvario.models.CourseData
import com.selvario.models.RenderSizing
import components.modifiers.sClickable
import events.CourseEvents
import formatting.PriceFormatter
import lists.lazyColumnItems
import motion.endlessFloat
import theme.themedColor

/**
 * Course Card Component
 * Individual course display with thumbnail, details, and chips
 *
 * @param course Course data model
 * @param topLeftChips The first chip is displayed in the top-left of the thumbnail
 * @param thumbnailBottomChips Chips to display above the title
 * @param descriptionBottomChips Chips to display after description
 * @param onClick Callback when an available course is clicked
 * @param modifier Modifier for the card
 */
@Composable
fun CourseCard(
    course: CourseData,
    topLeftChips: List<ChipData>?,
    thumbnailBottomChips: List<ChipData>?,
    descriptionBottomChips: List<ChipData>?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered so recompositions reuse one instance; the same shape rounds the card background
    // and clips the thumbnail, keeping their corners matched.
    val shape = remember { RoundedCornerShape(12.dp) }
    // Only an explicit false marks the course unavailable; comparing with == false means a null
    // value, where the type allows one, counts as available.
    val isUnavailable = course.isAvailable == false

    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 0.4f), shape)
            .padding(12.dp)
            .sClickable(
                // Unavailable courses don't invoke onClick
                onClick = if (isUnavailable) {
                    // Keyed on course so the replacement callback stays the same instance until
                    // the course changes; tapping an unavailable card reports an event with its
                    // title instead of calling onClick.
                    remember(course) {
                        { CourseEvents.unavailableCourseClicked(course.title) }
                    }
                } else {
                    onClick
                }
            )
    ) {
        // The Box lets the badge overlay the thumbnail rather than follow it in the column.
        Box {
            // Course Thumbnail
            CourseThumbnail(
                imageUrl = course.thumbnailUrl,
                topLeftChips = topLeftChips,
                thumbnailBottomChips = thumbnailBottomChips,
                modifier = Modifier.clip(shape)
            )
            // The badge sits at the thumbnail's bottom-start corner, inset 12dp.
            if (isUnavailable) {
                UnavailableBadge(
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(12.dp)
                )
            }
        }

        // Course Details
        CourseDetails(
            course = course,
            descriptionBottomChips = descriptionBottomChips,
            thumbnailBottomChips = thumbnailBottomChips,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Course Thumbnail Component
 */
@Composable
fun CourseThumbnail(
    imageUrl: String?,
    topLeftChips: List<ChipData>?,
    thumbnailBottomChips: List<ChipData>?,
    modifier: Modifier = Modifier,
) {
    // Width-to-height ratio of 1.5222223, so a 280dp-wide card gets a thumbnail about 184dp tall;
    // the shimmer card uses the same ratio so placeholders match loaded cards. Of topLeftChips
    // only the first chip is drawn, and a null or empty list draws nothing.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1.5222223f)
    ) {
        // Course Image
        if (imageUrl != null) {
            // Crop fills the whole box and cuts off overflow; the caller's clip modifier rounds
            // the corners.
            ImageView(
                imageUrl,
                Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            // Placeholder
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant)
            )
        }

        // Top-left chip
        topLeftChips?.firstOrNull()?.let { chip ->
            CourseChip(
                chip = chip,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(12.dp)
            )
        }
    }
}

/**
 * Course Details Component
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CourseDetails(
    course: CourseData,
    descriptionBottomChips: List<ChipData>?,
    thumbnailBottomChips: List<ChipData>?,
    modifier: Modifier = Modifier
) {
    // The 8dp top padding separates the details from the thumbnail above.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
    ) {
        // Null or empty lists skip the row entirely; with maxItemsInEachRow at Int.MAX_VALUE only
        // the available width decides when chips wrap onto a new line.
        thumbnailBottomChips?.takeIf { it.isNotEmpty() }?.let { chips ->
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                maxItemsInEachRow = Int.MAX_VALUE
            ) {
                chips.forEach { chip ->
                    CourseChip(chip = chip)
                }
            }
        }
        // This spacer is emitted even without chips; the title below falls back to an empty string
        // when null and is capped at two lines with an ellipsis.
        Spacer(Modifier.height(8.dp))
        // Title
        AppText(
            text = course.title ?: "",
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.ExtraBold),
            color = MaterialTheme.colorScheme.onBackground,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            minLines = 1
        )

        Spacer(Modifier.height(4.dp))

        // Author
        course.authorName?.let {
            // The author line and its trailing spacer appear only when authorName is non-null.
            AppText(
                text = "A course by $it",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.8f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(Modifier.height(4.dp))
        }

        // "NPR" is used when no currency is given; it prefixes every price string below.
        val priceCurrency = course.currency ?: "NPR"

        // A null price becomes 0.0 for the arithmetic, but the whole price block is skipped anyway
        // unless course.price is non-null.
        val price = course.price?.toDouble() ?: 0.0
        // Free comes from pricingType, not from the amount: a price of 0 with another pricing type
        // still shows a formatted zero price.
        val isFree = course.pricingType == RenderSizing.FREE
        val discountedPrice = course.discountedPrice?.toDouble() ?: 0.0
        // Requires 0 < discounted < price; with price 2000 and discounted 1500 it is true, while a
        // null or zero discount, or one at or above the price, shows the regular price alone.
        val hasDiscount = discountedPrice < price && discountedPrice > 0 // Discount must be less than price

        if (course.price != null) {
            Spacer(Modifier.height(4.dp))
            // The FREE label replaces every amount, even when price and discount are set.
            if (isFree) {

                AppText(
                    text = "FREE",
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Black),
                    color = MaterialTheme.colorScheme.onSurface
                )
            } else {

                // Price and Discounted Price
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The discounted amount takes the prominent style and the original appears
                    // smaller, struck through and dimmed beside it.
                    if (hasDiscount) {
                        AppText(
                            text = "$priceCurrency ${PriceFormatter.format(discountedPrice)}",
                            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Black),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        AppText(
                            text = "$priceCurrency ${PriceFormatter.format(price)}",
                            style = MaterialTheme.typography.bodySmall.copy(textDecoration = TextDecoration.LineThrough),
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                        )
                    } else {
                        AppText(
                            text = "$priceCurrency ${PriceFormatter.format(price)}",
                            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Black),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
                // hasDiscount already implies price > 0; the extra check keeps the division away
                // from zero. For 2000 and 1500, (500 / 2000 * 100) = 25 gives "25% Disc."; toInt
                // truncates, so 2000 and 1333 give 33.
                if (hasDiscount && price > 0) {
                    AppText(
                        text = "${((price - discountedPrice) / price * 100).toInt()}% Disc. $priceCurrency ${PriceFormatter.format(price)}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                    )
                }
            }
            // Extra space after the price block, emitted only when a price exists.
            Spacer(Modifier.height(8.dp))
        }

        // short Description
        course.shortDescription?.let { desc ->
            AppText(
                text = desc,
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp),
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.4f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                minLines = 2
            )
            // Shown only with a description; minLines = 2 on the text above reserves two lines, so
            // short descriptions occupy the same height as long ones.
            Spacer(Modifier.height(6.dp))
        }

        // Chips after the description
        descriptionBottomChips?.takeIf { it.isNotEmpty() }?.let { chips ->
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Unlike the wrapping FlowRow above, these chips share one Row and do not wrap.
                chips.forEach { chip ->
                    CourseChip(chip = chip)
                }
            }
        }
    }
}

/**
 * Course Chip Component
 */
@Composable
fun CourseChip(
    chip: ChipData,
    modifier: Modifier = Modifier,
) {
    isSystemInDarkTheme()
    val backgroundColor = themedColor(Color(0xFFFFC107), chip.backgroundColor, chip.backgroundColorDark)
    val textColor = themedColor(Color.Black, chip.textColor, chip.textColorDark)

    // Remembered so the chip shape is not reallocated on each recomposition.
    val shape = remember { RoundedCornerShape(6.dp) }
    // Outlined chips draw only a border in the background color
    val isOutlined = chip.isOutlined == true

    // Outlined chips keep a transparent fill and draw the resolved background color as a 1dp
    // border instead; the fixed 21dp height means labels must fit one line.
    Surface(
        modifier = modifier.height(21.dp),
        shape = shape,
        color = if (isOutlined) Color.Transparent else backgroundColor,
        border = if (isOutlined) BorderStroke(1.dp, backgroundColor) else null
    ) {
        // 6dp side padding keeps the label off the rounded edges and centers it vertically within
        // the 21dp height.
        Box(
            modifier = Modifier.padding(horizontal = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            // A null label yields an empty chip that still has its padding and height; long labels
            // end in an ellipsis.
            AppText(
                text = chip.label ?: "",
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                color = textColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Shimmer Loading Grid
 */
@Composable
fun ShimmerCourseGrid(
    itemCount: Int = 6,
    modifier: Modifier = Modifier
) {
    // One transition drives the whole grid; progress runs 0 to 1 linearly over 1400ms and
    // restarts, so the band jumps back to the left edge each cycle.
    val shimmerProgress = rememberInfiniteTransition("course_card_shimmer").endlessFloat(
        0f,
        1f,
        infiniteRepeatable(tween(1400, easing = LinearEasing), RepeatMode.Restart),
        "shimmer_progress",
    )

    // Adaptive cells fit as many columns as allow at least 280dp each; user scrolling is turned
    // off, so the placeholders stay fixed.
    lazyColumnItems(
        columns = GridCells.Adaptive(280.dp),
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 16.dp,
            top = 8.dp,
            end = 16.dp,
            bottom = 24.dp
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        userScrollEnabled = false,
    ) {
        // Each placeholder gets a distinct string key built from its index.
        items(itemCount, key = { index -> shimmerKey(index) }) {
            ShimmerCourseCard(
                shimmerProgress = shimmerProgress,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Shimmer Course Card
 */
@Composable
fun ShimmerCourseCard(
    shimmerProgress: State<Float>,
    modifier: Modifier = Modifier
) {
    // Placeholder styling mirrors CourseCard: same 12dp shape, translucent background and padding,
    // so swapping in real cards does not shift the layout.
    val shape = remember { RoundedCornerShape(12.dp) }
    val baseColor = MaterialTheme.colorScheme.onSurfaceVariant
    // Both alphas are derived from onSurfaceVariant and recomputed when the theme color changes;
    // the highlight at 0.14 is only slightly stronger than the 0.1 fill, keeping the sweep subtle.
    val fillColor = remember(baseColor) { baseColor.copy(alpha = 0.1f) }
    val highlightColor = remember(baseColor) { baseColor.copy(alpha = 0.14f) }
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 0.4f), shape)
            .padding(12.dp)
    ) {
        // Clipping before background and shimmer rounds both the fill and the moving highlight.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.5222223f)
                .clip(shape)
                .background(fillColor)
                .applyShimmer(shimmerProgress, highlightColor)
        )
        Spacer(Modifier.height(12.dp))
        // These rows approximate the card's text: two title lines, author, price, then two
        // description lines, each a fraction of the card width.
        ShimmerLine(0.9f, 16.dp, fillColor, shimmerProgress, highlightColor)
        Spacer(Modifier.height(6.dp))
        ShimmerLine(0.6f, 16.dp, fillColor, shimmerProgress, highlightColor)
        Spacer(Modifier.height(10.dp))
        ShimmerLine(0.45f, 12.dp, fillColor, shimmerProgress, highlightColor)
        Spacer(Modifier.height(10.dp))
        ShimmerLine(0.35f, 20.dp, fillColor, shimmerProgress, highlightColor)
        Spacer(Modifier.height(10.dp))
        ShimmerLine(1.0f, 11.dp, fillColor, shimmerProgress, highlightColor)
        Spacer(Modifier.height(4.dp))
        ShimmerLine(0.7f, 11.dp, fillColor, shimmerProgress, highlightColor)
    }
}

/**
 * Shimmer Line Component
 */
@Composable
private fun ShimmerLine(
    widthFraction: Float,
    height: Dp,
    color: Color,
    shimmerProgress: State<Float>,
    highlightColor: Color,
    modifier: Modifier = Modifier,
) {
    // widthFraction is a share of the available width, e.g. 0.6f of a 256dp column gives about
    // 154dp.
    Box(
        modifier = modifier
            .fillMaxWidth(widthFraction)
            .height(height)
            .clip(RoundedCornerShape(4.dp))
            .background(color)
            .applyShimmer(shimmerProgress, highlightColor)
    )
}

/**
 * Draws a highlight band that sweeps from left to right as the progress goes from 0 to 1
 */
private fun Modifier.applyShimmer(
    shimmerProgress: State<Float>,
    highlightColor: Color,
): Modifier = drawWithCache {
    // The band is 55% of the element width; drawWithCache recomputes this only when the size
    // changes.
    val shimmerWidth = size.width * 0.55f
    // Progress is read inside the draw lambda, so each animation frame only redraws.
    onDrawBehind {
        // startX moves from -shimmerWidth to size.width + shimmerWidth. For a 200px width the band
        // is 110px: progress 0 gives -110 (fully off the left), 0.5 gives 100 and 1 gives 310
        // (fully past the right edge).
        val startX = -shimmerWidth + shimmerProgress.value * (size.width + shimmerWidth * 2)
        // The gradient runs diagonally from (startX, 0) to (startX + shimmerWidth, height) and
        // fades to transparent at both ends; the default clamp mode keeps transparent beyond them,
        // so only the band tints the fill.
        drawRect(
            brush = Brush.linearGradient(
                colors = listOf(Color.Transparent, highlightColor, Color.Transparent),
                start = Offset(startX, 0f),
                end = Offset(startX + shimmerWidth, size.height)
            )
        )
    }
}

/**
 * Generate stable key for shimmer items
 */
private fun shimmerKey(index: Int): Any {
    // The index keeps each key unique within the grid.
    return "shimmer_course_$index"
}
