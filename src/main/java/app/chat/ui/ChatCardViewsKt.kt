/*
 * Renders a chat card payload as Compose UI: an optional title above either one large card or a
 * horizontal row of small cards, with every tap reported through onCard as OPEN or BUY.
 * CardsContent owns one clock value, nowMs, which it refreshes each second while any item has an
 * offer end or a start time, and it passes that value down so badges, countdowns, live markers and
 * button labels all recompute from the same instant. The item's kind string drives most choices:
 * which info line to draw, which labels to show, and whether the live window from isLiveNow
 * applies. Small pure helpers at the end parse instants, format time spans and compute discount
 * percentages.
 */
package app.chat.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import coil3.compose.AsyncImage
import com.selvario.chat.ChatCard
import com.selvario.chat.ChatCardItem
import com.selvario.components.button.AppButton
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.AppText
import app.icons.AppIcons
import formatting.PriceFormatter
import kotlin.math.roundToInt
import kotlin.time.Clock
import kotlin.time.Instant

/**
 * bigCardShape is the outer shape for both BigCard and SmallCard; smallCardShape clips only images
 * and the placeholder box inside them.
 */
private val bigCardShape = RoundedCornerShape(12.dp)
private val smallCardShape = RoundedCornerShape(10.dp)
/**
 * One accent shared by every live-state element: the LIVE badge text, the dot in KindLine, the
 * KindMark tint, the live info line and the live join button.
 */
internal val liveColor = Color(0xFFE53935)

/**
 * Column width is the smaller of maxWidth minus 8dp and 300dp, so a 280dp bubble gives 272dp and a
 * 400dp bubble gives 300dp. onBubble colors only the title, since the cards use their own surface
 * colors.
 */
@Composable
internal fun CardsContent(
    card: ChatCard,
    maxWidth: Dp,
    onBubble: Color,
    onCard: (ChatCardItem, CardAction) -> Unit,
) {
    // Held as remembered state so that each write recomposes every reader below. It starts at the
    // current time so the first frame is correct without waiting for a tick.
    var nowMs by remember { mutableLongStateOf(Clock.System.now().toEpochMilliseconds()) }
    // Ticks once a second only when some item has a time to count against.
    val hasLive = card.items.any { it.offer?.endsAt != null || it.startsAt != null }
    // Only offer.endsAt and startsAt count here, not item.endsAt. The effect is keyed on Unit, so
    // it starts once when hasLive turns true and is cancelled when that branch leaves composition;
    // otherwise the loop runs until the composable is removed.
    if (hasLive) {
        LaunchedEffect(Unit) {
            while (true) {
                // Waiting comes before the update, so the first refresh happens one second after
                // the effect starts.
                kotlinx.coroutines.delay(1000)
                nowMs = Clock.System.now().toEpochMilliseconds()
            }
        }
    }
    Column(
        modifier = Modifier.width(min(maxWidth - 8.dp, 300.dp)).padding(top = 2.dp),
    ) {
        // A null or blank title is skipped entirely rather than leaving an empty text gap.
        card.title?.takeIf { it.isNotBlank() }?.let {
            AppText(
                text = it,
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                color = onBubble,
                maxLines = 2,
            )
        }
        // Exactly one item gets the big layout. Zero or several items go to the row, so an empty
        // list shows only the title.
        if (card.items.size == 1) {
            BigCard(card.items[0], nowMs, onCard)
        } else {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Items carry no key, so list positions identify them across recompositions.
                items(card.items) { item ->
                    SmallCard(item, nowMs, onCard)
                }
            }
        }
    }
}

@Composable
private fun cardColors(): CardColors =
    CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface,
    )

/**
 * Cards are drawn with zero elevation, so this 1dp border at 70% alpha is their only visible edge.
 */
@Composable
private fun cardEdge(): BorderStroke =
    BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f))

/**
 * Picks one of two header layouts depending on whether a non-blank image exists, then draws the
 * info line, the action buttons and an optional link icon beneath them.
 */
@Composable
private fun BigCard(item: ChatCardItem, nowMs: Long, onCard: (ChatCardItem, CardAction) -> Unit) {
    // Read during composition because a CompositionLocal cannot be read inside the click lambda.
    val uriHandler = LocalUriHandler.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = bigCardShape,
        colors = cardColors(),
        elevation = CardDefaults.cardElevation(0.dp),
        border = cardEdge(),
    ) {
        // clickable is applied before padding, so the padded margin also responds to taps, and a
        // tap there sends OPEN.
        Column(
            modifier = Modifier.clickable { onCard(item, CardAction.OPEN) }.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A blank image string is treated the same as no image.
            val image = item.image?.takeIf { it.isNotBlank() }
            if (image != null) {
                // Course and package items use the 1.5222223 ratio and every other kind uses
                // 1.7777778, both measured against the full card width.
                Picture(
                    item,
                    image,
                    nowMs,
                    Modifier.fillMaxWidth().aspectRatio(
                        if (item.kind != "course" && item.kind != "package") 1.7777778f else 1.5222223f,
                    ),
                )
                Spacer(Modifier.height(2.dp))
                // A null title falls back to the kind label, so a "zoom" item with no title shows
                // "Live class".
                AppText(
                    item.title ?: kindLabel(item.kind),
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                item.description?.takeIf { it.isNotBlank() }?.let {
                    AppText(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f),
                        maxLines = 2,
                    )
                }
            } else {
                // Without an image, the LIVE marker appears in KindLine beside the round kind icon
                // rather than as a badge over a picture.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    KindMark(item, nowMs, size = 44.dp)
                    Spacer(Modifier.width(12.dp))
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        KindLine(item, nowMs)
                        AppText(
                            item.title ?: kindLabel(item.kind),
                            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                        item.description?.takeIf { it.isNotBlank() }?.let {
                            AppText(
                                it,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f),
                                maxLines = 2,
                            )
                        }
                    }
                }
            }
            InfoLine(item, nowMs, big = true)
            Spacer(Modifier.height(2.dp))
            // Two buttons appear only for a paid course or package: the price is present and not
            // marked free. A free or priceless one falls through to the single ActionButton.
            if ((item.kind == "course" || item.kind == "package") && item.price != null && item.price?.free != true) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SecondaryButton(
                        text = "Details",
                        modifier = Modifier.weight(1f).height(40.dp),
                        onClick = { onCard(item, CardAction.OPEN) },
                    )
                    AppButton(
                        text = "Buy now",
                        modifier = Modifier.weight(1f).height(40.dp),
                        onClick = { onCard(item, CardAction.BUY) },
                    )
                }
            } else {
                // Both this button and the card body send OPEN; only the Buy button sends BUY.
                ActionButton(item, nowMs, modifier = Modifier.fillMaxWidth().height(40.dp)) {
                    onCard(item, CardAction.OPEN)
                }
            }
            // runCatching swallows any exception the handler throws, for example when nothing can
            // open the link, so a bad link does not crash the chat. The button holds only an icon
            // with no content description.
            item.link?.let { link ->
                TextButton(
                    onClick = { runCatching { uriHandler.openUri(link) } },
                    contentPadding = PaddingValues(horizontal = 4.dp),
                ) {
                    Icon(AppIcons.vector("open"), contentDescription = null)
                }
            }
        }
    }
}

/**
 * Fixed at 200dp wide so several cards fit the LazyRow. The layout follows BigCard but always
 * shows an image-sized header, a title and a single button.
 */
@Composable
private fun SmallCard(item: ChatCardItem, nowMs: Long, onCard: (ChatCardItem, CardAction) -> Unit) {
    Card(
        modifier = Modifier.width(200.dp),
        shape = bigCardShape,
        colors = cardColors(),
        elevation = CardDefaults.cardElevation(0.dp),
        border = cardEdge(),
    ) {
        Column(
            modifier = Modifier.clickable { onCard(item, CardAction.OPEN) }.padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            val image = item.image?.takeIf { it.isNotBlank() }
            if (image != null) {
                Picture(item, image, nowMs, Modifier.fillMaxWidth().aspectRatio(1.6f))
            } else {
                // Placeholder for a null or blank image. Badge's kind-label branch tests
                // item.image != null, so that label appears here only when the image is blank, not
                // when it is null.
                Box(
                    modifier = Modifier.fillMaxWidth().aspectRatio(1.6f)
                        .clip(smallCardShape)
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.07f)),
                    contentAlignment = Alignment.Center,
                ) {
                    KindMark(item, nowMs, size = 48.dp)
                    Badge(item, nowMs, Modifier.align(Alignment.TopStart).padding(6.dp))
                }
            }
            AppText(
                item.title ?: kindLabel(item.kind),
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                minLines = 2,
            )
            InfoLine(item, nowMs, big = false)
            // A paid course or package gets only Buy now here; opening it is left to tapping the
            // card body.
            if ((item.kind == "course" || item.kind == "package") && item.price != null && item.price?.free != true) {
                AppButton(
                    text = "Buy now",
                    modifier = Modifier.fillMaxWidth().height(36.dp),
                    onClick = { onCard(item, CardAction.BUY) },
                )
            } else {
                ActionButton(item, nowMs, modifier = Modifier.fillMaxWidth().height(36.dp)) {
                    onCard(item, CardAction.OPEN)
                }
            }
        }
    }
}

/**
 * The surfaceVariant background shows while the image loads or if it fails. Crop fills the
 * caller's aspect box, and the badge sits over the top-left corner.
 */
@Composable
private fun Picture(item: ChatCardItem, url: String, nowMs: Long, modifier: Modifier) {
    Box(
        modifier = modifier.clip(smallCardShape).background(MaterialTheme.colorScheme.surfaceVariant),
    ) {
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Badge(item, nowMs, Modifier.align(Alignment.TopStart).padding(8.dp))
    }
}

/**
 * Badges are tried in priority order: live, then a positive discount, then the kind label for
 * items whose image is non-null. If none applies, nothing is drawn.
 */
@Composable
private fun Badge(item: ChatCardItem, nowMs: Long, modifier: Modifier) {
    // For example, an offer of 800 against an original price of 1000 gives 20, shown as "20% off",
    // or as "code · 20% off" when a non-blank offer code exists.
    val off = discountPercent(item)
    if (isLiveNow(item, nowMs)) {
        Surface(modifier = modifier, shape = RoundedCornerShape(8.dp), color = Color.White) {
            AppText(
                "LIVE",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                color = liveColor,
            )
        }
    } else if (off != null && off > 0) {
        Surface(modifier = modifier, shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.error) {
            val code = item.offer?.code?.takeIf { it.isNotBlank() }
            AppText(
                text = if (code != null) "$code · $off% off" else "$off% off",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.onError,
            )
        }
    } else if (item.image != null) {
        Surface(
            modifier = modifier,
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.94f),
        ) {
            AppText(
                text = kindLabel(item.kind),
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

/**
 * The circle is the tint at 13% alpha and the icon is half the circle's size, so a 44dp mark holds
 * a 22dp icon. The tint switches to the live color during the live window.
 */
@Composable
private fun KindMark(item: ChatCardItem, nowMs: Long, size: Dp) {
    val tint = if (isLiveNow(item, nowMs)) liveColor else MaterialTheme.colorScheme.primary
    Box(
        modifier = Modifier.size(size).background(tint.copy(alpha = 0.13f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            AppIcons.vector(item.kind),
            contentDescription = null,
            modifier = Modifier.size(size * 0.5f),
            tint = tint,
        )
    }
}

/**
 * Shows a red dot with "LIVE" during the live window, otherwise the kind label in the primary
 * color.
 */
@Composable
private fun KindLine(item: ChatCardItem, nowMs: Long) {
    if (isLiveNow(item, nowMs)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(7.dp).background(liveColor, CircleShape))
            AppText(
                "LIVE",
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                color = liveColor,
            )
        }
    } else {
        AppText(
            kindLabel(item.kind),
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
            color = MaterialTheme.colorScheme.primary,
        )
    }
}

/**
 * During the live window this draws a live-colored Button with white text, which for "zoom" reads
 * "Join now". Otherwise it uses the standard AppButton, with the label from actionLabel in both
 * cases.
 */
@Composable
private fun ActionButton(item: ChatCardItem, nowMs: Long, modifier: Modifier, onClick: () -> Unit) {
    if (isLiveNow(item, nowMs)) {
        Button(
            onClick = onClick,
            modifier = modifier,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = liveColor, contentColor = Color.White),
            contentPadding = PaddingValues(horizontal = 8.dp),
        ) {
            AppText(
                actionLabel(item, nowMs),
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
            )
        }
    } else {
        AppButton(text = actionLabel(item, nowMs), modifier = modifier, onClick = onClick)
    }
}

/**
 * Draws one kind-specific detail line. Unknown kinds show a one-line description only on small
 * cards, because big cards already print the description under the title.
 */
@Composable
private fun InfoLine(item: ChatCardItem, nowMs: Long, big: Boolean) {
    val muted = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f)
    when (item.kind) {
        "support_call" -> {
            item.phone?.let {
                IconText("support_call", it, muted, big)
            }
        }
        "today_uploads" -> {
            val scope = item.subject?.let { "Uploads of $it" } ?: "Today's uploads"
            IconText("event", scope, muted, big)
        }
        "search" -> {
            item.query?.let {
                IconText("search", "“$it”", muted, big)
            }
        }
        "video" -> {
            // Formats seconds as m:ss, so 125 becomes "2:05". Minutes are not capped, so 3725
            // becomes "62:05".
            item.durationSeconds?.let { seconds ->
                IconText("video", "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}", muted, big)
            }
        }
        "course", "package" -> {
            item.price?.let { price ->
                val offer = item.offer
                // A blank currency falls back to "NPR".
                val cur = price.currency.ifBlank { "NPR" }
                // The final price is chosen in this order: null for free items (shown as FREE);
                // the offer amount whenever an offer exists; the sale amount when it is positive
                // and below the original; otherwise the original. For example, amount 800 with
                // original 1000 and no offer shows 800, with 1000 struck through.
                val final = when {
                    price.free -> null
                    offer != null -> offer.amount
                    price.amount > 0 && price.amount < price.original -> price.amount
                    else -> price.original
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val priceStyle = if (big) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleSmall
                    if (final == null) {
                        AppText("FREE", style = priceStyle.copy(fontWeight = FontWeight.Bold))
                    } else {
                        AppText("$cur ${PriceFormatter.format(final)}", style = priceStyle.copy(fontWeight = FontWeight.Bold))
                        // The struck-through original appears only when it is actually higher than
                        // the chosen price.
                        if (price.original > final) {
                            AppText(
                                "$cur ${PriceFormatter.format(price.original)}",
                                style = MaterialTheme.typography.bodySmall,
                                color = muted,
                                textDecoration = TextDecoration.LineThrough,
                            )
                        }
                    }
                }
                if (big && final != null && price.original > final && price.original > 0) {
                    // Truncated with toInt, while the badge rounds. With an original of 300 and a
                    // final of 199 this line shows "33% Disc." but the badge shows 34%.
                    val pct = (((price.original - final) / price.original) * 100).toInt()
                    AppText("$pct% Disc.", style = MaterialTheme.typography.bodySmall, color = muted)
                }
                // An unparseable end time shows nothing. A future one shows a red countdown that
                // ticks because hasLive saw offer.endsAt; a past one shows "Offer ended".
                offer?.endsAt?.let { endsAt ->
                    parseTimeMillis(endsAt)?.let { endMs ->
                        val left = endMs - nowMs
                        if (left > 0) {
                            IconText(
                                "timer",
                                "Offer ends in ${formatSpan(left)}",
                                MaterialTheme.colorScheme.error,
                                big,
                                bold = true,
                            )
                        } else {
                            IconText("timer", "Offer ended", muted, big)
                        }
                    }
                }
            }
        }
        "zoom", "live_test", "live_subjective" -> {
            // The branches run in order: live wins; a future start on a small card shows only the
            // relative day; a future start on a big card adds the duration and a countdown; a past
            // start that is not live shows "Started"; and no parseable start shows "Any time".
            val date = item.startsAt?.let { parseTimeMillis(it) }
            when {
                isLiveNow(item, nowMs) -> {
                    val duration = item.durationSeconds?.let { " · ${it / 60} min" } ?: ""
                    IconText("clock", "Live now$duration", liveColor, big, bold = true)
                }
                date != null && date > nowMs && !big -> IconText("clock", DateFormatter.formatRelativeDay(item.startsAt), muted, big)
                date != null && date > nowMs -> {
                    val duration = item.durationSeconds?.let { " · ${it / 60} min" } ?: ""
                    // The countdown is added only within 24 hours (86400000 ms), so a start 90
                    // minutes away appends " · in 1h 30m".
                    val countdown = if (date - nowMs < 86400000L) " · in ${formatSpan(date - nowMs)}" else ""
                    IconText("clock", DateFormatter.formatRelativeDay(item.startsAt) + duration + countdown, muted, big)
                }
                date != null -> IconText("clock", "Started ${DateFormatter.formatRelativeDay(item.startsAt)}", muted, big)
                else -> IconText("clock", "Any time", muted, big)
            }
            // Shown on big cards only. Marks are rounded to whole numbers, so 49.6 becomes "50
            // marks", and a missing count is left out of the join.
            if (big && (item.questions != null || item.marks != null)) {
                val counts = listOfNotNull(
                    item.questions?.let { "$it questions" },
                    item.marks?.let { "${it.roundToInt()} marks" },
                )
                AppText(counts.joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = muted)
            }
        }
        else -> {
            if (!big) {
                item.description?.let {
                    AppText(it, style = MaterialTheme.typography.labelSmall, color = muted, maxLines = 1)
                }
            }
        }
    }
}

/**
 * Icon and text share the color. Big cards use a 15dp icon with bodySmall text; small cards use
 * 13dp with labelSmall.
 */
@Composable
private fun IconText(kind: String, text: String, color: Color, big: Boolean, bold: Boolean = false) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            AppIcons.vector(kind),
            contentDescription = null,
            modifier = Modifier.size(if (big) 15.dp else 13.dp),
            tint = color,
        )
        AppText(
            text,
            style = (if (big) MaterialTheme.typography.bodySmall else MaterialTheme.typography.labelSmall)
                .copy(fontWeight = if (bold) FontWeight.SemiBold else null),
            color = color,
            maxLines = 1,
        )
    }
}

/**
 * Returns null when the offer or price is missing, or when the original price is zero or below. An
 * offer above the original gives a negative value, which Badge ignores.
 */
private fun discountPercent(item: ChatCardItem): Int? {
    val offer = item.offer ?: return null
    val price = item.price ?: return null
    if (price.original > 0) return (((1 - offer.amount / price.original) * 100)).roundToInt()
    return null
}

/**
 * Only the three live kinds qualify, and only with a parseable start. The window opens five
 * minutes early and closes at item.endsAt, or at start plus the duration, or after one hour by
 * default. A start at 10:00 with duration 1800 is live from 9:55 to 10:30 inclusive.
 */
private fun isLiveNow(item: ChatCardItem, nowMs: Long): Boolean {
    if (item.kind !in setOf("zoom", "live_test", "live_subjective")) return false
    val start = parseTimeMillis(item.startsAt ?: return false) ?: return false
    // An unparseable endsAt also falls back to the duration-based end, because the let yields
    // null.
    val end = item.endsAt?.let { parseTimeMillis(it) } ?: (start + (item.durationSeconds ?: 3600) * 1000L)
    return start - 5 * 60 * 1000L <= nowMs && nowMs <= end
}

private fun parseTimeMillis(value: String): Long? =
    runCatching { Instant.parse(value).toEpochMilliseconds() }.getOrNull()

/**
 * Keeps the two largest units: 90061000 ms gives "1d 1h", 3725000 gives "1h 2m", and 65000 gives
 * "1m 05s". Anything under a second shows "0m 00s".
 */
private fun formatSpan(millis: Long): String {
    val seconds = millis / 1000
    val days = seconds / 86400
    val hours = (seconds % 86400) / 3600
    val minutes = (seconds % 3600) / 60
    val secs = seconds % 60
    return when {
        days > 0 -> "${days}d ${hours}h"
        hours > 0 -> "${hours}h ${minutes}m"
        else -> "${minutes}m ${secs.toString().padStart(2, '0')}s"
    }
}

/**
 * Used as the title fallback, the image badge text and the KindLine text; any unlisted kind reads
 * "Open".
 */
private fun kindLabel(kind: String): String =
    when (kind) {
        "chat" -> "Chat"
        "course" -> "Course"
        "package" -> "Package"
        "zoom" -> "Live class"
        "test" -> "Test"
        "live_test" -> "Live test"
        "subjective" -> "Written test"
        "live_subjective" -> "Live written test"
        "banner" -> "Offer"
        "link" -> "Link"
        "notes" -> "Notes"
        "notice" -> "Notice"
        "library" -> "My courses"
        "transactions" -> "My payments"
        "support_call" -> "Call us"
        "instructor" -> "Teacher"
        "home" -> "Home"
        "category" -> "Category"
        "search" -> "Search"
        "downloads" -> "Downloads"
        "notifications" -> "Notifications"
        "edit_profile" -> "My profile"
        "today_uploads" -> "Today's uploads"
        "video" -> "Video"
        else -> "Open"
    }

/**
 * Only "zoom" varies with time, switching to "Join now" during the live window. "course" and
 * "package" reach this only when they are free or have no price, because paid ones get Buy buttons
 * instead.
 */
private fun actionLabel(item: ChatCardItem, nowMs: Long): String =
    when (item.kind) {
        "zoom" -> if (isLiveNow(item, nowMs)) "Join now" else "Join class"
        "test", "live_test" -> "Start test"
        "subjective", "live_subjective" -> "Open test"
        "course" -> "View"
        "package" -> "View"
        "video" -> "Watch"
        "notes" -> "Read"
        "notice" -> "Read notice"
        "library" -> "Open my courses"
        "transactions" -> "See my payments"
        "support_call" -> "Call now"
        "instructor" -> "View profile"
        "home" -> "Open home"
        "category" -> "See courses"
        "search" -> "Search"
        "downloads" -> "Open downloads"
        "notifications" -> "Open notifications"
        "edit_profile" -> "Edit my profile"
        "today_uploads" -> "See uploads"
        "chat" -> "Message"
        "banner" -> "Open"
        "link" -> "Open link"
        else -> "Open"
    }
