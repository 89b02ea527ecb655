/*
 * Renders dashboard notices as fixed-height tappable cards and groups them into a titled section.
 * NoticeSectionItem reads the wrapper's notices and draws nothing when there are none. Otherwise
 * it shows a header, then either one full-width NoticeCard or a horizontal pager of them. Each
 * NoticeCard draws its background first, either an image under a gradient or a flat color, and
 * then overlays chips at the top and text at the bottom. Taps pass the clicked NoticeData back
 * through onNoticeClick, and "view all" taps pass the whole wrapper back through onViewAllClick.
 */
package app.dashboard.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.text.AppText
import com.selvario.models.ChipData
import com.selvario.models.NoticeData
import com.selvario.models.NoticeResponseWrapper
import app.components.themecolor.rememberThemeColor
import components.home.CoursesSectionHeader

/**
 * Truncates a title to a maximum of 10 characters.
 */
fun truncateTitle(title: String): String {
    // take(10) keeps the first ten characters and returns the whole string when it is shorter, so
    // "Announcement" (12 characters) becomes "Announceme" while "New" stays "New".
    return try {
        title.take(10)
    } catch (e: Exception) {
        title
    }
}

/**
 * @param notice Notice data
 * @param onNoticeClick Callback when notice is clicked
 * @param modifier Optional modifier
 */
@Composable
fun NoticeCard(
    notice: NoticeData,
    onNoticeClick: (NoticeData) -> Unit,
    modifier: Modifier = Modifier
) {
    // The shape is remembered once and shared by the Card and every background layer, so the
    // image, the gradient and the flat fill all clip to the same 16dp corners.
    val shape = remember { RoundedCornerShape(16.dp) }
    // This fallback is the theme's high surface container at 40% alpha, passed to
    // rememberThemeColor together with the notice's bg and bgDark values.
    val defaultBackground = MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.4f)
    val backgroundColor = rememberThemeColor(defaultBackground, notice.bg, notice.bgDark)
    // The text color is resolved the same way, from the theme's onSurface and the notice's fg and
    // fgDark values.
    val contentColor =
        rememberThemeColor(MaterialTheme.colorScheme.onSurface, notice.fg, notice.fgDark)

    // The container is transparent and has no elevation, so the Box layers below supply all the
    // visible color, and the whole 200dp card is clickable.
    Card(
        modifier = modifier
            .height(200.dp)
            .clickable { onNoticeClick(notice) },
        shape = shape,
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Background: image with a gradient overlay if available, otherwise dynamic color
            if (notice.imageUrl != null) {
                // The image is cropped to fill the card and drawn through an offscreen compositing
                // layer after clipping to the rounded shape.
                SImageViewAsync(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(shape)
                        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen },
                    image = (notice.imageUrl.orEmpty()),
                    contentScale = ContentScale.Crop,
                )
                // With three evenly spaced stops the top half stays transparent and the lower half
                // fades into backgroundColor. That darkens the image behind the bottom text, and
                // the infinite endY makes the gradient span the box's full height.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(shape)
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(Color.Transparent, Color.Transparent, backgroundColor),
                                startY = 0f,
                                endY = Float.POSITIVE_INFINITY
                            )
                        )
                )
            } else {
                // Without an image, the card is a flat fill of the resolved background color.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(shape)
                        .background(backgroundColor)
                )
            }

            // Text overlay
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // Chips row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Show only the first two chips from the list
                    if (!notice.chips.isNullOrEmpty()) {
                        // This inner row is emitted only when chips exist, so an empty or null
                        // list leaves just the spacer and the badge.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // At most two chips are shown, so a list of five displays only its
                            // first two.
                            notice.chips.orEmpty().take(2).forEach { chip ->
                                CourseChip(chip = chip)
                            }
                        }
                    }

                    // Trailing chip in the notice's own colors
                    Spacer(modifier = Modifier.weight(1f))
                    // The badge reuses the notice's own bg and fg colors in light and dark
                    // variants, so it matches the card theme rather than the chip defaults.
                    if (notice.badgeText != null) {
                        // The badge label is cut to ten characters by truncateTitle, and the chip
                        // is filled rather than outlined.
                        val badgeChip = ChipData(label = truncateTitle(notice.badgeText.orEmpty()), backgroundColor = notice.bg, backgroundColorDark = notice.bgDark, textColor = notice.fg, textColorDark = notice.fgDark, isOutlined = false)
                        CourseChip(chip = badgeChip)
                    }
                }

                // Arrangement.SpaceBetween in the parent column pushes this text block to the
                // bottom of the card, opposite the chip row.
                Column {
                    // Only the title is checked for null, so an empty title string still renders
                    // and still adds the 2dp gap.
                    if (notice.title != null) {
                        AppText(
                            text = notice.title.orEmpty(),
                            style = MaterialTheme.typography.titleMedium.copy(
                                fontWeight = FontWeight.Black
                            ),
                            color = contentColor,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                        // The small gap appears only when a title was drawn.
                        Spacer(modifier = Modifier.height(2.dp))
                    }
                    // The description is skipped when it is null or empty, and this check is what
                    // makes the !! on the next call hold.
                    if (!notice.description.isNullOrEmpty()) {
                        AppText(
                            text = notice.description!!,
                            style = MaterialTheme.typography.bodyMedium,
                            color = contentColor.copy(alpha = 0.9f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }

                    // Label with a leading dot
                    if (notice.label != null) {
                        // A 12dp gap separates the label from the text above, and it is added only
                        // when a label exists.
                        Spacer(modifier = Modifier.height(12.dp))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // An empty 6dp circular Surface serves as the leading dot, tinted with
                            // the content color at 30% alpha.
                            Surface(
                                modifier = Modifier.size(6.dp),
                                shape = CircleShape,
                                color = contentColor.copy(alpha = 0.3f)
                            ) {}
                            // The label is limited to a single line, while the title and
                            // description each allow two.
                            AppText(
                                text = notice.label.orEmpty(),
                                style = MaterialTheme.typography.bodySmall.copy(
                                    fontWeight = FontWeight.Bold
                                ),
                                color = contentColor.copy(alpha = 0.9f),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Reusable notice section item with themed chips.
 *
 * @param noticeWrapper Wrapper containing notice data
 * @param onNoticeClick Callback when a notice is clicked
 * @param onViewAllClick Callback when view all is clicked
 * @param modifier Optional modifier
 */
@Composable
fun NoticeSectionItem(
    noticeWrapper: NoticeResponseWrapper,
    onNoticeClick: (NoticeData) -> Unit,
    onViewAllClick: (NoticeResponseWrapper) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // A null notices list is treated as empty.
    val noticeData = noticeWrapper.notices.orEmpty()
    // With no notices the function returns before emitting anything, so even the header is absent.
    if (noticeData.isEmpty()) return

    // The header offers "view more" only when there are at least two notices, and tapping it
    // passes the whole wrapper back.
    Column(modifier = modifier.fillMaxWidth()) {
        // Header with view all
        CoursesSectionHeader(
            title = noticeWrapper.title,
            description = null,
            image = null,
            shouldShowMore = noticeData.size > 1,
            onViewMoreClick = { onViewAllClick(noticeWrapper) },
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
        )

        // A single notice gets a plain card with 16dp side padding instead of a one-page pager.
        if (noticeData.size == 1) {
            // first() cannot throw here, because the list was checked as non-empty above.
            val only = noticeData.first()
            NoticeCard(
                notice = only,
                onNoticeClick = onNoticeClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            )
        } else {
            // The page count is read through a lambda, so the pager reflects the size of
            // noticeData on each recomposition.
            val pagerState = rememberPagerState(pageCount = { noticeData.size })

            // The 16dp content padding insets the current page and lets neighbouring pages show at
            // the edges, with 12dp between them.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp),
                pageSpacing = 12.dp
            ) { page ->
                val item = noticeData[page]
                // Pager cards take no extra padding, because the pager's contentPadding already
                // supplies the 16dp inset used in the single-card case.
                NoticeCard(
                    notice = item,
                    onNoticeClick = onNoticeClick,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
