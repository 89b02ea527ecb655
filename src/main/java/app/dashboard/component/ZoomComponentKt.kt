/*
 * Renders a section of online meeting cards for the dashboard. ZoomSectionItem draws an optional
 * header and one ZoomCard per entry of the wrapper's zooms list, and forwards a tapped card's link
 * to its caller. ZoomCard reads the system dark-theme flag once and picks LiveZoomCard when isLive
 * is true, otherwise InfoZoomCard. The live card shows a gradient with pulsing decorations, all
 * driven by one infinite transition. The info card resolves its background, icon and text colours
 * from hex strings on the data, with theme colours as fallbacks.
 */
package app.dashboard.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.VideoCall
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import components.modifiers.sClickable
import app.colors.fromHex
import app.components.themecolor.rememberThemeColor
import components.home.CoursesSectionHeader
import app.icons.AppIcon as IconView
import app.utils.DateUtils
import com.selvario.components.text.STextView
import com.selvario.models.ZoomData
import com.selvario.models.ZoomResponseWrapper
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

/**
 * Lays out the header and the stacked cards for one wrapper. A null zooms list leaves only the
 * header, or an empty column when no header is shown either.
 */
@Composable
fun ZoomSectionItem(zoomWrapper: ZoomResponseWrapper, onZoomClick: (String) -> Unit, modifier: Modifier = Modifier) {
    // The header appears when title or subtitle has text. A description alone, with title and
    // subtitle both empty or null, does not show it.
    val showHeader = !zoomWrapper.title.isNullOrEmpty() || !zoomWrapper.subtitle.isNullOrEmpty()
    Column(modifier = modifier.fillMaxWidth()) {
        if (showHeader) {
            // The arguments pass positionally as title, subtitle, description, a true flag and an
            // empty callback, and the header sits 16dp from the start edge.
            CoursesSectionHeader(
                zoomWrapper.title,
                zoomWrapper.subtitle,
                zoomWrapper.description,
                true,
                { },
                Modifier.Companion.padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.Companion.fillMaxWidth()) {
            // A card's tap calls onZoomClick only when that item has a link, so a null link makes
            // the tap do nothing. Cards are indented 24dp under a header and 16dp without one,
            // which places them 8dp further in than the header text.
            zoomWrapper.zooms?.forEachIndexed { _, item ->
                ZoomCard(
                    zoom = item, onClick = {
                        item.link?.let { link ->
                            onZoomClick.invoke(link)
                        }
                    },
                    modifier = Modifier.Companion
                        .fillMaxWidth()
                        .padding(horizontal = if (showHeader) 24.dp else 16.dp)
                )
            }
        }
    }
}

/**
 * Dispatches on isLive, and only an explicit true gives the live card, so both false and null give
 * the info card. The dark flag is read once here and handed down to whichever card is chosen.
 */
@Composable
fun ZoomCard(zoom: ZoomData, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val isDark = isSystemInDarkTheme()
    if (zoom.isLive == true) {
        LiveZoomCard(zoom = zoom, onClick = onClick, modifier = modifier, isDarkTheme = isDark)
    } else {
        // InfoZoomCard takes no onClick, so the tap handler is not passed on along this path.
        InfoZoomCard(zoom = zoom, modifier = modifier, isDarkTheme = isDark)
    }
}

@Composable
fun LiveZoomCard(zoom: ZoomData, onClick: () -> Unit, modifier: Modifier = Modifier, isDarkTheme: Boolean) {
    val cornerShape = remember { RoundedCornerShape(16.dp) }
    // Each of the two gradient stops comes from rememberThemeColor, given a fixed colour plus the
    // matching entry of gradientColors. getOrNull keeps a null or short list from throwing; for
    // example, a one-element list passes null for the second stop.
    val backgroundGradient = listOf(
        rememberThemeColor(Color(0xFFE91E63), zoom.gradientColors?.getOrNull(0), zoom.gradientColors?.getOrNull(0)),
        rememberThemeColor(Color(0xFFFF5722), zoom.gradientColors?.getOrNull(1), zoom.gradientColors?.getOrNull(1))
    )
    // One infinite transition drives both values below with the same 1000ms tween and reverse
    // repeat, so scale and alpha rise and fall in step. A full pulse out and back takes 2000ms.
    val infiniteTransition = rememberInfiniteTransition(label = "live_pulse")
    // Scale runs from 1 to 1.15. At the peak the 120dp circle grows to 138dp and the 80dp circle
    // to 92dp, and the LIVE badge pulses by the same factor.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "live_scale"
    )
    // Alpha multiplies the circles' base opacities. The 0.1 circle therefore swings between 0.06
    // and 0.1, and the 0.15 circle between 0.09 and 0.15.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "live_alpha"
    )

    // The container is transparent with no elevation, so the gradient Box is the visible
    // background, clipped to the 16dp corners. The offscreen compositing strategy renders the card
    // into its own layer before that layer is drawn to the screen.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .sClickable(onClick = onClick)
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen },
        shape = cornerShape,
        colors = CardDefaults.cardColors(containerColor = Color.Companion.Transparent),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        // Children stack in this Box in order: the two circles are drawn first and the content
        // column last, so the text draws over the decorations.
        Box(
            modifier = Modifier.Companion
                .fillMaxSize()
                .background(Brush.linearGradient(backgroundGradient))
        ) {

            // Pulsing decorative circles
            Box(
                modifier = Modifier.Companion
                    .size(120.dp)
                    .offset((-20).dp, (-20).dp)
                    .scale(scale)
                    .background(Color.Companion.White.copy(alpha = 0.1f * alpha), CircleShape)
            )
            // The first circle sits at the top-start and is shifted 20dp up and left. This one is
            // aligned bottom-end and shifted 20dp down and right, so each is partly pushed past
            // the card edge. Scale is applied after the offset, around the circle's own centre.
            Box(
                modifier = Modifier.Companion
                    .size(80.dp)
                    .align(Alignment.Companion.BottomEnd)
                    .offset(20.dp, 20.dp)
                    .scale(scale)
                    .background(Color.Companion.White.copy(alpha = 0.15f * alpha), CircleShape)
            )

            // Content column
            Column(
                modifier = Modifier.Companion
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // SpaceBetween in the enclosing column pins this badge row to the top and the
                // title block to the bottom. Within the row, the LIVE badge sits at the start and
                // the join label at the end.
                Row(
                    modifier = Modifier.Companion.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Companion.Top
                ) {
                    // LIVE badge
                    Surface(
                        modifier = Modifier.Companion.scale(scale),
                        shape = RoundedCornerShape(8.dp),
                        color = Color.Companion.White
                    ) {
                        STextView(
                            text = "● LIVE",
                            color = Color.Companion.Red
                        )
                    }
                    // Join Now label + icon
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = Color.Companion.White
                    ) {
                        Row(
                            modifier = Modifier.Companion.padding(horizontal = 12.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Companion.CenterVertically
                        ) {
                            // The join label and its icon both take the gradient's first stop, so
                            // they match the colour the card's gradient starts from.
                            STextView(
                                text = "Join Now",
                                style = MaterialTheme.typography.labelMedium.copy(
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Companion.Bold
                                ),
                                color = backgroundGradient.firstOrNull() ?: Color.Companion.Black
                            )
                            IconView(
                                Icons.Rounded.VideoCall,
                                Modifier.Companion.size(16.dp),
                                tint = backgroundGradient.firstOrNull() ?: Color.Companion.Black
                            )
                        }
                    }
                }
                // Title, host and time each render only when their field is non-null, so a missing
                // field leaves no empty row or stray icon behind.
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Title
                    zoom.title?.let {
                        STextView(
                            text = it,
                            style = MaterialTheme.typography.titleLarge.copy(
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Companion.Bold
                            ),
                            color = Color.Companion.White,
                            overflow = TextOverflow.Companion.Ellipsis,
                            maxLines = 2
                        )
                    }
                    Row(
                        modifier = Modifier.Companion.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Companion.CenterVertically
                    ) {
                        // Host
                        zoom.host?.let {
                            // weight with fill false lets the host row shrink. The unweighted time
                            // row is measured first and keeps its full width, while the host takes
                            // at most what is left and ellipsizes a long name on one line.
                            Row(
                                modifier = Modifier.Companion.weight(1f, fill = false),
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.Companion.CenterVertically
                            ) {
                                IconView(
                                    Icons.Rounded.Person,
                                    Modifier.Companion.size(14.dp),
                                    tint = Color.Companion.White
                                )
                                STextView(
                                    text = it,
                                    style = MaterialTheme.typography.bodySmall.copy(
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Companion.Medium
                                    ),
                                    color = Color.Companion.White.copy(alpha = 0.95f),
                                    overflow = TextOverflow.Companion.Ellipsis,
                                    maxLines = 1,
                                )
                            }
                        }
                        // Time
                        zoom.startTime?.let {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.Companion.CenterVertically
                            ) {
                                IconView(
                                    Icons.Rounded.Schedule,
                                    Modifier.Companion.size(14.dp),
                                    tint = Color.Companion.White
                                )
                                // startTime is formatted with a day, short month, year and 12-hour
                                // time with an AM/PM marker, and a null isUtc is passed as false.
                                STextView(
                                    text = DateUtils.formatDate(it, "dd MMM yyyy, hh:mm a", zoom.isUtc ?: false),
                                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
                                    color = Color.Companion.White.copy(alpha = 0.95f),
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

/**
 * Non-live card with a fixed 120dp height, a tinted icon circle at the start and the text block
 * filling the rest. It has no click handler of its own.
 */
@Composable
fun InfoZoomCard(zoom: ZoomData, modifier: Modifier = Modifier, isDarkTheme: Boolean) {
    val cornerShape = remember { RoundedCornerShape(16.dp) }

    // These theme defaults are read on every composition, outside remember. The elvis fallbacks
    // below therefore follow theme changes even while the parsed hex result stays cached.
    val defaultBackground = MaterialTheme.colorScheme.surfaceVariant
    val defaultIcon = MaterialTheme.colorScheme.primary
    val defaultText = MaterialTheme.colorScheme.onSurface

    // Hex colours from the data, the dark variant preferred in dark theme; unparsable values fall back to the theme
    val backgroundColor = remember(zoom.backgroundColor, zoom.backgroundColorDark, isDarkTheme) {
        // In dark theme the dark hex is used when present, otherwise the light one; in light theme
        // the dark value is ignored. For example, dark theme with backgroundColorDark null and a
        // backgroundColor that makes fromHex throw gives surfaceVariant.
        val hex = if (isDarkTheme) zoom.backgroundColorDark ?: zoom.backgroundColor else zoom.backgroundColor
        hex?.let {
            try {
                Color.fromHex(it)
            } catch (e: Exception) {
                // Any exception from fromHex becomes null here, so a bad string falls through to
                // the theme default instead of failing composition.
                null
            }
        }
    } ?: defaultBackground

    // Same resolution as the background, keyed on the icon hex pair and the theme, with the
    // scheme's primary colour as the fallback.
    val iconColor = remember(zoom.iconColor, zoom.iconColorDark, isDarkTheme) {
        val hex = if (isDarkTheme) zoom.iconColorDark ?: zoom.iconColor else zoom.iconColor
        hex?.let {
            try {
                Color.fromHex(it)
            } catch (e: Exception) {
                null
            }
        }
    } ?: defaultIcon

    // Same resolution again for text, falling back to onSurface. The host and time rows below use
    // this colour at 0.7 alpha.
    val textColor = remember(zoom.textColor, zoom.textColorDark, isDarkTheme) {
        val hex = if (isDarkTheme) zoom.textColorDark ?: zoom.textColor else zoom.textColor
        hex?.let {
            try {
                Color.fromHex(it)
            } catch (e: Exception) {
                null
            }
        }
    } ?: defaultText

    // The resolved background becomes the card's container colour. The 16dp padding inside the
    // 120dp card leaves 88dp of height for the row content.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(120.dp),
        shape = cornerShape,
        colors = CardDefaults.cardColors(containerColor = backgroundColor),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        Row(
            modifier = Modifier.Companion
                .fillMaxSize()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Companion.CenterVertically
        ) {
            // The circle is the icon colour at 15% opacity behind the full-strength icon, so one
            // data colour yields both tones.
            Surface(
                modifier = Modifier.Companion.size(48.dp),
                shape = CircleShape,
                color = iconColor.copy(alpha = 0.15f)
            ) {
                Box(
                    modifier = Modifier.Companion
                        .fillMaxSize(), contentAlignment = Alignment.Companion.Center
                ) {
                    IconView(
                        Icons.Rounded.Videocam,
                        Modifier.Companion.size(24.dp),
                        tint = iconColor
                    )
                }
            }
            // weight(1f) gives the text column all the width left after the 48dp circle and the
            // 16dp gap.
            Column(
                modifier = Modifier.Companion.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                zoom.title?.let {
                    STextView(
                        text = it,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Companion.SemiBold),
                        color = textColor,
                        overflow = TextOverflow.Companion.Ellipsis,
                        maxLines = 2,
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    zoom.host?.let {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Companion.CenterVertically
                        ) {
                            IconView(
                                Icons.Rounded.Person,
                                Modifier.Companion.size(14.dp),
                                tint = textColor.copy(alpha = 0.7f)
                            )
                            STextView(
                                text = it,
                                style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                                color = textColor.copy(alpha = 0.7f),
                                overflow = TextOverflow.Companion.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                    zoom.startTime?.let {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Companion.CenterVertically
                        ) {
                            IconView(
                                Icons.Rounded.Schedule,
                                Modifier.Companion.size(14.dp),
                                tint = textColor.copy(alpha = 0.7f)
                            )
                            // Uses the same date pattern and isUtc handling as the live card,
                            // prefixed with a "Scheduled: " label.
                            STextView(
                                text = "Scheduled: " + DateUtils.formatDate(it, "dd MMM yyyy, hh:mm a", zoom.isUtc ?: false),
                                style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                                color = textColor.copy(alpha = 0.7f),
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}
