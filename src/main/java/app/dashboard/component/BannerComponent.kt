/*
 * Renders a dashboard banner area from a list of banner models. An empty list draws nothing, a
 * single banner draws one centred card, and several banners draw a horizontal pager of cards. Each
 * card stacks an optional cropped image (or a flat fill) under a bottom gradient, then overlays a
 * badge, an eyebrow, a title, a description and up to two chips. A bottom row can follow the
 * image. Every tap, whether on the card, on the bottom row or on its button, reaches the same
 * three-argument callback through small dispatch helpers. These helpers drop taps that have no
 * click action and pass an empty URL for target-only actions.
 */
package app.dashboard.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.button.AppButton
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.BannerResponseWrapper
import com.selvario.models.BottomCard
import com.selvario.models.ClickAction
import components.modifiers.sClickable
import app.progress.LiteShadows
import colors.ColorHelper

/**
 * Banner section:
 * - A single banner is shown on its own, width-limited on wide screens
 * - Several banners are shown in a horizontal pager
 * - Clickable banner + clickable bottom card in same UI
 */
@Composable
fun BannerSection(
    banners: List<BannerResponseWrapper>,
    onBannerClick: (ClickAction, String?, String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list returns before the width-filling box is emitted, so the section takes no space
    // at all.
    if (banners.isEmpty()) return

    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // The 700dp threshold is checked against the width this section receives, not the whole
        // screen; a 720dp-wide parent counts as wide, a 600dp one does not.
        val isWideScreen = maxWidth >= 700.dp

        // One banner skips the pager entirely. Padding is applied after the 560dp cap, so on a
        // wide layout the visible card is 560 - 2×16 = 528dp wide and centred by TopCenter.
        if (banners.size == 1) {
            BannerCard(
                banner = banners.first(),
                onBannerClick = onBannerClick,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .then(if (isWideScreen) Modifier.widthIn(max = 560.dp) else Modifier)
                    .padding(horizontal = 16.dp),
            )
            // This returns from the BoxWithConstraints lambda only, so the pager state and pager
            // below are never created for a single banner.
            return@BoxWithConstraints
        }

        // The page count is supplied as a lambda reading banners.size, so the pager sees the
        // current list length each time it asks.
        val pagerState = rememberPagerState(pageCount = { banners.size })

        Column(modifier = Modifier.fillMaxWidth()) {
            // When wide, every page is fixed at 460dp, so more than one page can show if the width
            // allows. Otherwise each page fills the width minus the 16dp content padding on each
            // side, with 12dp between pages.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp),
                pageSize = if (isWideScreen) PageSize.Fixed(460.dp) else PageSize.Fill,
                pageSpacing = 12.dp,
            ) { page ->
                BannerCard(
                    banner = banners[page],
                    onBannerClick = onBannerClick,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Builds one banner card. The image area is 180dp tall when a bottom card follows and 250dp
 * otherwise, and a tap anywhere on the card goes through dispatchBannerClick.
 */
@Composable
fun BannerCard(
    banner: BannerResponseWrapper,
    onBannerClick: (ClickAction, String?, String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each colour comes from ColorHelper.resolve with a default and a light/dark pair.
    // gradientStart (default 60% black) tints the image bottom or fills the area when there is no
    // image. gradientMid colours the title and description, and gradientEnd colours the eyebrow.
    val gradientStart = ColorHelper.resolve(
        defaultColor = Color.Black.copy(alpha = 0.6f),
        banner.overlayColorLight,
        banner.overlayColorDark,
    )
    val gradientMid = ColorHelper.resolve(Color.Unspecified, banner.textColorLight, banner.textColorDark)
    val gradientEnd = ColorHelper.resolve(Color.Unspecified, banner.eyebrowColorLight, banner.eyebrowColorDark)
    // Remembered so the same shape instance clips the card, the image and the overlay, keeping
    // their corners identical.
    val shape = remember { RoundedCornerShape(16.dp) }

    // The container is transparent, so only the image, the overlay, the text and the bottom row
    // are visible.
    Card(
        modifier = modifier
            .wrapContentHeight()
            .sClickable { dispatchBannerClick(banner, onBannerClick) },
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = LiteShadows.liteCardElevation(0.dp),
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {

            // ------------------- Banner Image + Content -------------------

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (banner.bottomCard != null) 180.dp else 250.dp),
            ) {
                // With a URL, the image is drawn and then the gradient box on top. Stops sit at 0,
                // 400 and 800px, so the tint starts at 400px. At density 3, a 250dp box is 750px
                // tall, so its bottom edge reaches 350/400 = 87.5% of gradientStart. Without a
                // URL, the elvis branch fills the area with solid gradientStart instead.
                banner.imageUrl?.let { url ->
                    ImageView(
                        imageUrl = url,
                        modifier = Modifier.fillMaxSize().clip(shape),
                        contentScale = ContentScale.Crop,
                    )
                    // Apply gradient overlay on image
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(shape)
                            .background(
                                Brush.verticalGradient(
                                    colors = listOf(Color.Transparent, Color.Transparent, gradientStart),
                                    startY = 0f,
                                    endY = 800f,
                                ),
                            ),
                    )
                } ?: Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(gradientStart),
                )

                // ------------------- Text + Chips -------------------
                Column(
                    modifier = Modifier.fillMaxSize().padding(12.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                ) {
                    // SpaceBetween pushes the badge to the left and the eyebrow to the right. Only
                    // the first badge is used, and a null or empty badge list shows no badge.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        banner.badges?.firstOrNull()?.let { chip -> CourseChip(chip) }
                        banner.eyebrow?.let { eyebrow ->
                            AppText(
                                text = eyebrow,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold,
                                ),
                                color = gradientEnd.copy(alpha = 0.8f),
                                maxLines = 1,
                            )
                        }
                    }

                    // The parent column's SpaceBetween keeps this text group at the bottom of the
                    // image area, while the badge row stays at the top.
                    Column {
                        banner.title?.let { title ->
                            AppText(
                                text = title,
                                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Black),
                                color = gradientMid,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                            )
                            // The 2dp gap exists only when a title exists, so a lone description
                            // does not start with stray space.
                            Spacer(modifier = Modifier.height(2.dp))
                        }
                        banner.description?.let { desc ->
                            AppText(
                                text = desc,
                                style = MaterialTheme.typography.bodyMedium,
                                color = gradientMid.copy(alpha = 0.9f),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                            )
                        }

                        // An empty chip list is treated like null, so no 8dp spacer appears. At
                        // most two chips are shown; five chips show the first two.
                        banner.chips?.takeIf { it.isNotEmpty() }?.let { meta ->
                            Spacer(modifier = Modifier.height(8.dp))
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                meta.take(2).forEach { chip ->
                                    CourseChip(chip)
                                }
                            }
                        }
                    }
                }
            }

            // Bottom card below the banner image
            banner.bottomCard?.let { bottom ->
                Spacer(modifier = Modifier.height(6.dp))
                // The bottom row's click arguments are forwarded to onBannerClick unchanged.
                BottomCardSection(
                    bottomCard = bottom,
                    onBottomCardClick = { action, id, url ->
                        onBannerClick(action, id, url)
                    },
                )
            }
        }
    }
}

/**
 * Lays out the bottom row: an optional 48dp icon, a title and subtitle on one line each with
 * ellipsis, and a trailing button. Tapping the row and tapping the button both map the same card
 * fields to the callback.
 */
@Composable
fun BottomCardSection(
    bottomCard: BottomCard,
    onBottomCardClick: (ClickAction, String?, String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .sClickable {
                dispatchBottomCardClick(bottomCard, onBottomCardClick)
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the icon and text take the space left over after the button, so long
        // text is cut with ellipsis instead of squeezing the button below 80dp.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            bottomCard.iconUrl?.let { icon ->
                ImageView(
                    imageUrl = icon,
                    modifier = Modifier.size(48.dp).clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            // The inner weight gives the text column whatever the icon leaves, and each line is
            // skipped when its field is null.
            Column(modifier = Modifier.weight(1f)) {
                bottomCard.title?.let { title ->
                    AppText(
                        text = title,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.ExtraBold),
                        color = MaterialTheme.colorScheme.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                bottomCard.subtitle?.let { subtitle ->
                    AppText(
                        text = subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
        // The label falls back to "Install" only when buttonText is null; an empty string is shown
        // as given.
        AppButton(
            text = bottomCard.buttonText ?: "Install",
            modifier = Modifier.widthIn(min = 80.dp),
            onClick = {
                dispatchBottomCardAltClick(bottomCard, onBottomCardClick)
            },
        )
    }
}

/**
 * Passes the banner's click action and target to the callback; target-only actions get an empty URL.
 */
private fun dispatchBannerClick(
    banner: BannerResponseWrapper,
    onBannerClick: (ClickAction, String?, String?) -> Unit,
) {
    // A banner without a click action ignores the tap, and the callback is not called.
    val action = banner.clickAction ?: return
    when (action) {
        // Target-only actions always pass a non-null empty URL with the target id. All other
        // actions pass targetId and targetUrl as they are, either of which may be null.
        ClickAction.TARGET_ONLY, ClickAction.TARGET_ONLY_SECONDARY -> onBannerClick(action, banner.targetId, "")
        else -> onBannerClick(action, banner.targetId, banner.targetUrl)
    }
}

private fun dispatchBottomCardClick(
    card: BottomCard,
    onBottomCardClick: (ClickAction, String?, String?) -> Unit,
) {
    // Row taps follow the same rules as banner taps: no action means no callback, and target-only
    // actions get an empty URL.
    val action = card.clickAction ?: return
    when (action) {
        ClickAction.TARGET_ONLY, ClickAction.TARGET_ONLY_SECONDARY -> onBottomCardClick(action, card.targetId, "")
        else -> onBottomCardClick(action, card.targetId, card.targetUrl)
    }
}

private fun dispatchBottomCardAltClick(
    card: BottomCard,
    onBottomCardClick: (ClickAction, String?, String?) -> Unit,
) {
    // Button taps use the card's single clickAction with exactly the same mapping as the row, so
    // the receiver cannot tell the two apart from the arguments.
    val action = card.clickAction ?: return
    when (action) {
        ClickAction.TARGET_ONLY, ClickAction.TARGET_ONLY_SECONDARY -> onBottomCardClick(action, card.targetId, "")
        else -> onBottomCardClick(action, card.targetId, card.targetUrl)
    }
}
