/*
 * Renders a section of success stories: a header, a horizontal pager with one card per story, and
 * a row of page dots when there is more than one story. SuccessStorySectionItem reads the
 * wrapper's list and works out the window width class once. It passes isExpanded and isMedium to
 * every SuccessStoryCard, so pager padding and card height follow the same breakpoints. A card
 * reports a click as its whole SuccessStoryData, and the section turns that into the id and video
 * URL that onStoryClick receives. Story colours are hex strings parsed with fromHex, both for the
 * selected dot and inside each card, and both use the same default colours when a value is missing
 * or cannot be parsed.
 */
package app.dashboard.component

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.SuccessStoryData
import com.selvario.models.SuccessStoryWrapper
import components.modifiers.sClickable
import app.icons.SIconView
import app.progress.liteCardElevation
import colors.fromHex

/**
 * SuccessStorySectionItem Component for Success Stories
 *
 * This component displays a horizontal pager of success stories with navigation dots.
 * It shows all success stories from the wrapper.
 *
 * Features:
 * - Section header with title and description
 * - HorizontalPager with all success stories
 * - Individual success story cards
 * - Navigation dots when multiple stories
 * - Sizes adapted to the window width (600dp and 840dp breakpoints)
 *
 * @param successStoryWrapper The wrapper containing success stories
 * @param onStoryClick Callback when a story with an id is clicked
 * @param modifier Modifier for the component
 */
@Composable
fun SuccessStorySectionItem(
    successStoryWrapper: SuccessStoryWrapper,
    onStoryClick: (String, String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Safe null handling with elvis operator
    val list = successStoryWrapper.stories ?: emptyList()

    // Returning before anything is composed means an empty or null story list draws nothing at
    // all, not even the section header.
    if (list.isEmpty()) return

    // The breakpoints split widths into three bands: below 600dp, from 600dp up to but not
    // including 840dp, and 840dp or more. For example, a 700dp wide window gives isMedium true and
    // isExpanded false, so the medium sizes below and in each card are used.
    val windowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
    val isCompact = !windowSizeClass.isWidthAtLeastBreakpoint(600)
    val isMedium = windowSizeClass.isWidthAtLeastBreakpoint(600) && !windowSizeClass.isWidthAtLeastBreakpoint(840)
    val isExpanded = windowSizeClass.isWidthAtLeastBreakpoint(840)

    Column(
        modifier =
            modifier
                .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The header is always composed above the pager. Its title and description may each be
        // null, and the header handles that itself.
        SuccessStorySectionHeader(
            title = successStoryWrapper.title,
            description = successStoryWrapper.description,
            modifier =
                Modifier
                    .padding(
                        start = 16.dp,
                        end = 16.dp,
                        bottom = 20.dp,
                    ),
        )

        // The page count is read from the list size, so there is one page per story and the page
        // index used below always falls inside the list.
        val pagerState = rememberPagerState(pageCount = { list.size })

        // Display success stories
        val cardPadding =
            when {
                // The names are crossed over in use: cardPadding becomes the pager's pageSpacing,
                // and cardSpacing becomes its horizontal contentPadding. On an expanded window
                // this insets the current page 40dp from each pager edge and puts 24dp between
                // pages.
                isExpanded -> 24.dp
                isMedium -> 20.dp
                else -> 16.dp
            }
        // As contentPadding, this inset leaves room at the sides of the current page, where the
        // pager can show the edges of neighbouring pages.
        val cardSpacing =
            when {
                isExpanded -> 40.dp
                isMedium -> 32.dp
                else -> 20.dp
            }

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Each page builds its own card from list[page], so cards are composed only for the
            // pages the pager lays out.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = cardSpacing),
                pageSpacing = cardPadding,
            ) { page ->
                val story = list[page]
                // The outer callback fires only when the clicked story has an id. Its video URL is
                // passed as it is and may be null.
                SuccessStoryCard(
                    data = story,
                    onClick = { clicked ->
                        clicked.id?.let { onStoryClick(it, clicked.videoUrl) }
                    },
                    isExpanded = isExpanded,
                    isMedium = isMedium,
                )
            }

            // Navigation dots
            if (list.size > 1) {
                // getOrNull gives null instead of throwing if currentPage is ever outside the
                // list. A null story makes both dot colours fall back to their defaults.
                val currentStory = list.getOrNull(pagerState.currentPage)
                val isDarkTheme = isSystemInDarkTheme()
                // Dark theme prefers the dark primary colour and falls back to the light one, which the light theme uses alone. A
                // missing value and any Exception from fromHex both give the fallback colour. Both
                // hex strings and the theme are remember keys, so the colour is reparsed only when
                // one of them changes.
                val dotStartColor =
                    remember(currentStory?.primaryColor, currentStory?.primaryColorDark, isDarkTheme) {
                        val hex = if (isDarkTheme) currentStory?.primaryColorDark ?: currentStory?.primaryColor else currentStory?.primaryColor
                        hex?.let {
                            try {
                                fromHex(it)
                            } catch (e: Exception) {
                                null
                            }
                        } ?: Color(0xFFFFD700)
                    }
                // This follows the same rule as dotStartColor, with the secondary colours.
                val dotEndColor =
                    remember(currentStory?.secondaryColor, currentStory?.secondaryColorDark, isDarkTheme) {
                        val hex = if (isDarkTheme) currentStory?.secondaryColorDark ?: currentStory?.secondaryColor else currentStory?.secondaryColor
                        hex?.let {
                            try {
                                fromHex(it)
                            } catch (e: Exception) {
                                null
                            }
                        } ?: Color(0xFFFFA500)
                    }

                // The 24dp gap above the dots is inside the size check, so a single story leaves
                // no empty space under the pager.
                Spacer(modifier = Modifier.height(24.dp))

                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // There is one dot per story. The dot whose index equals the pager's current
                    // page is the selected one, and it is redrawn when currentPage changes as the
                    // user swipes.
                    repeat(list.size) { index ->
                        val isSelected = index == pagerState.currentPage
                        // clip comes before background, so the gradient or solid fill is painted
                        // only inside the circle. The selected dot is 32dp and the others are
                        // 10dp.
                        Box(
                            modifier =
                                Modifier
                                    .size(if (isSelected) 32.dp else 10.dp)
                                    .clip(CircleShape)
                                    .background(
                                        if (isSelected) {
                                            // The selected dot takes its gradient from the colours
                                            // of the story now in view, so its colours change with
                                            // each page.
                                            Brush.linearGradient(listOf(dotStartColor, dotEndColor))
                                        } else {
                                            // SolidColor wraps the plain colour as a Brush, so
                                            // both branches give background the same type.
                                            // Unselected dots use the theme primary colour at 30%
                                            // alpha.
                                            SolidColor(MaterialTheme.colorScheme.primary.copy(alpha = 0.3f))
                                        },
                                    ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Only the selected dot carries the 18dp white check icon, centred
                            // inside its 32dp circle.
                            if (isSelected) {
                                SIconView(
                                    Icons.Default.Check,
                                    Modifier.size(18.dp),
                                    tint = Color.White,
                                )
                            }
                        }

                        // A gap follows every dot except the last, so n dots get n minus 1 gaps.
                        // For example, three stories give two 8dp gaps.
                        if (index < list.size - 1) {
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Header for the success story section
 */
@Composable
fun SuccessStorySectionHeader(
    title: String?,
    description: String?,
    modifier: Modifier = Modifier,
) {
    // The header is a centred column: a decorative row, a 16dp gap, then an optional title and an
    // optional description.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Decorative dots joined by a gradient line
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // This is the left decorative dot: 8dp, filled with a gradient between the two default
            // story colours.
            Box(
                modifier =
                    Modifier
                        .size(8.dp)
                        .background(
                            Brush.linearGradient(listOf(Color(0xFFFFD700), Color(0xFFFFA500))),
                            CircleShape,
                        ),
            )
            // This 60dp by 2dp bar runs from the first default colour into the theme's primary
            // colour.
            Box(
                modifier =
                    Modifier
                        .width(60.dp)
                        .height(2.dp)
                        .background(
                            Brush.horizontalGradient(listOf(Color(0xFFFFD700), MaterialTheme.colorScheme.primary)),
                        ),
            )
            // This is the right decorative dot, drawn the same way as the left one, so the row is
            // symmetric.
            Box(
                modifier =
                    Modifier
                        .size(8.dp)
                        .background(
                            Brush.linearGradient(listOf(Color(0xFFFFD700), Color(0xFFFFA500))),
                            CircleShape,
                        ),
            )
        }

        // The 16dp gap stays even when both title and description are null.
        Spacer(modifier = Modifier.height(16.dp))

        // Main heading
        if (title != null) {
            // The title is drawn only when it is non-null. An empty string still makes an AppText.
            // It overrides the theme style with a 28sp bold size.
            AppText(
                text = title,
                style = MaterialTheme.typography.headlineMedium.copy(fontSize = 28.sp, fontWeight = FontWeight.Bold),
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onBackground,
            )
        }

        // Subtitle (if provided)
        if (description != null) {
            // The 8dp gap is inside the null check, so no gap is left under the title when there
            // is no description. The description is cut to two lines with an ellipsis.
            Spacer(modifier = Modifier.height(8.dp))
            AppText(
                text = description,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}

/**
 * Individual success story card with an animated avatar border
 */
@Composable
fun SuccessStoryCard(
    data: SuccessStoryData,
    onClick: (SuccessStoryData) -> Unit,
    isExpanded: Boolean,
    isMedium: Boolean,
    modifier: Modifier = Modifier,
) {
    // The system dark theme flag is a remember key for each story colour below, so switching theme
    // reparses the colours.
    val isDarkTheme = isSystemInDarkTheme()
    // remember keeps the same shape instance across recompositions of this card.
    val cardShape = remember { RoundedCornerShape(24.dp) }
    // The card height is fixed for each width band: 400dp below 600dp, 440dp in the medium band
    // and 480dp from 840dp up. The image area takes whatever the text area leaves of this height.
    val cardHeight =
        when {
            isExpanded -> 480.dp
            isMedium -> 440.dp
            else -> 400.dp
        }

    // These defaults match the fallbacks used for the section's selected dot, so a story without
    // colours gives the same colours on its card and on its dot.
    val defaultPrimaryColor = Color(0xFFFFD700)
    val defaultSecondaryColor = Color(0xFFFFA500)
    // The text fallback comes from the theme's onSurface, unlike the fixed defaults for primary
    // and secondary.
    val defaultTextColor = MaterialTheme.colorScheme.onSurface

    // Story colors, with dark theme variants falling back to the light ones
    val primaryColor =
        remember(data.primaryColor, data.primaryColorDark, isDarkTheme) {
            // For example, in the light theme primaryColor is used even when primaryColorDark is
            // set. In the dark theme primaryColorDark is used, and primaryColor only when the dark
            // value is null. An unparsable value gives defaultPrimaryColor.
            val hex = if (isDarkTheme) data.primaryColorDark ?: data.primaryColor else data.primaryColor
            hex?.let {
                try {
                    fromHex(it)
                } catch (e: Exception) {
                    null
                }
            } ?: defaultPrimaryColor
        }
    // The secondary colour is used only as the second stop of the pulsing avatar border below.
    val secondaryColor =
        remember(data.secondaryColor, data.secondaryColorDark, isDarkTheme) {
            val hex = if (isDarkTheme) data.secondaryColorDark ?: data.secondaryColor else data.secondaryColor
            hex?.let {
                try {
                    fromHex(it)
                } catch (e: Exception) {
                    null
                }
            } ?: defaultSecondaryColor
        }
    // The text colours follow the same dark and light rule, with the theme's onSurface as the fallback.
    val textColor =
        remember(data.textColor, data.textColorDark, isDarkTheme) {
            val hex = if (isDarkTheme) data.textColorDark ?: data.textColor else data.textColor
            hex?.let {
                try {
                    fromHex(it)
                } catch (e: Exception) {
                    null
                }
            } ?: defaultTextColor
        }

    // The transition runs for as long as the card is in composition. It moves shimmerAlpha from
    // 0.3 to 0.6 over 2000ms and then back, because RepeatMode.Reverse plays each second pass
    // backwards.
    val infiniteTransition = rememberInfiniteTransition(label = "shimmer")
    // Reading shimmerAlpha through the delegate while composing makes this card recompose on each
    // animation frame. Its only use is the alpha of the avatar border colours.
    val shimmerAlpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.6f,
        animationSpec =
            infiniteRepeatable(
                animation =
                    tween(
                        durationMillis = 2000,
                        easing = FastOutSlowInEasing,
                    ),
                repeatMode = RepeatMode.Reverse,
            ),
        label = "shimmer_alpha",
    )

    // The whole card is one click target that hands its data back to the caller. Whether the click
    // goes further is decided by the section, which needs a non-null id.
    Card(
        modifier =
            modifier
                .fillMaxWidth()
                .height(cardHeight)
                .sClickable { onClick(data) },
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = liteCardElevation(0.dp),
    ) {
        // The image area has weight 1f, so it fills the card height the text column does not need.
        // A longer quote or a reviewer row makes the image area shorter.
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            // Image area
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
            ) {
                // The container gradient lies beneath everything. It shows fully without an image
                // and elsewhere wherever the image does not cover it.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        MaterialTheme.colorScheme.primaryContainer,
                                        MaterialTheme.colorScheme.secondaryContainer,
                                    ),
                                ),
                            ),
                )

                // The image and its darkening overlay are drawn only when imageUrl is non-null.
                // The overlay goes from 30% black at the top to 60% black at the bottom, over the
                // cropped image.
                data.imageUrl?.let { imageUrl ->
                    ImageView(
                        imageUrl,
                        Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                    // Darkening overlay over the image
                    Box(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .background(
                                    Brush.verticalGradient(
                                        listOf(
                                            Color.Black.copy(alpha = 0.3f),
                                            Color.Black.copy(alpha = 0.6f),
                                        ),
                                    ),
                                ),
                    )
                }

                // The play badge needs a video URL that is not empty. It is drawn after the
                // image and overlay so it stays on top.
                if (!data.videoUrl.isNullOrEmpty()) {
                    // The play badge sits in the top end corner, 20dp in from the edges: a 56dp
                    // white circle around a 32dp black icon. It has no click handler of its own.
                    Box(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .padding(20.dp),
                        contentAlignment = Alignment.TopEnd,
                    ) {
                        Surface(
                            modifier = Modifier.size(56.dp),
                            shape = CircleShape,
                            color = Color.White,
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                SIconView(
                                    Icons.Default.PlayArrow,
                                    Modifier.size(32.dp),
                                    tint = Color.Black,
                                )
                            }
                        }
                    }
                }

                // The quote badge sits in the top start corner with the same 20dp inset, so it
                // does not overlap the play badge at the opposite corner. It is filled with the
                // story's primary colour at 90% alpha.
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.TopStart)
                            .padding(20.dp),
                ) {
                    Surface(
                        modifier = Modifier.size(64.dp),
                        shape = CircleShape,
                        color = primaryColor.copy(alpha = 0.9f),
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            // A fixed glyph is drawn in white with the theme's headlineMedium
                            // style, centred in the 64dp circle.
                            AppText(
                                text = "\u201C",
                                style = MaterialTheme.typography.headlineMedium,
                                color = Color.White,
                            )
                        }
                    }
                }
            }

            // Text area
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Rating stars
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Exactly five stars are always drawn, tinted with the primary colour. The
                    // count is not read from the story data.
                    repeat(5) {
                        SIconView(
                            Icons.Filled.Star,
                            Modifier.size(20.dp),
                            tint = primaryColor,
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // A non-null quote is wrapped in straight double quotes and cut to three lines
                // with an ellipsis. An empty quote still shows the two quote marks.
                data.quote?.let { quote ->
                    AppText(
                        text = "\"$quote\"",
                        style =
                            MaterialTheme.typography.bodyLarge.copy(
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium,
                                lineHeight = 24.sp,
                            ),
                        textAlign = TextAlign.Center,
                        color = textColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                    )
                }

                // The 20dp gap stays even when there is no quote or no reviewer, so the text area
                // keeps this space.
                Spacer(modifier = Modifier.height(20.dp))

                // Reviewer avatar, name and role
                data.reviewer?.let { reviewer ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The avatar box is 56dp. It has a 2dp gradient border whose alpha pulses
                        // with shimmerAlpha, then 3dp of padding, so the image or initial inside
                        // is 50dp across.
                        Box(
                            modifier =
                                Modifier
                                    .size(56.dp)
                                    .border(
                                        2.dp,
                                        Brush.linearGradient(
                                            listOf(
                                                primaryColor.copy(alpha = shimmerAlpha),
                                                secondaryColor.copy(alpha = shimmerAlpha),
                                            ),
                                        ),
                                        CircleShape,
                                    )
                                    .padding(3.dp),
                        ) {
                            // The initial placeholder is used only when the reviewer has no avatar.
                            reviewer.avatarUrl?.let { avatarUrl ->
                                ImageView(
                                    avatarUrl,
                                    Modifier
                                        .fillMaxSize()
                                        .clip(CircleShape),
                                    contentScale = ContentScale.Crop,
                                )
                            } ?: run {
                                // Initial of the reviewer's name when there is no avatar
                                Box(
                                    modifier =
                                        Modifier
                                            .fillMaxSize()
                                            .clip(CircleShape)
                                            .background(MaterialTheme.colorScheme.primaryContainer),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // This shows the first character of the name. A null or empty name
                                    // gives "?", because firstOrNull on an empty string returns
                                    // null.
                                    AppText(
                                        text = reviewer.name?.firstOrNull()?.toString() ?: "?",
                                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                                        color = MaterialTheme.colorScheme.primary,
                                    )
                                }
                            }
                        }

                        // Name and role are each optional, so a reviewer with neither shows only
                        // the avatar.
                        Column {
                            reviewer.name?.let { name ->
                                AppText(
                                    text = name,
                                    style =
                                        MaterialTheme.typography.titleMedium.copy(
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Bold,
                                        ),
                                    color = textColor,
                                )
                            }
                            // The role is drawn in the text colour at 70% alpha and limited to one
                            // line with an ellipsis.
                            reviewer.role?.let { role ->
                                AppText(
                                    text = role,
                                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp),
                                    color = textColor.copy(alpha = 0.7f),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
