/*
 * Renders a dashboard section of live test cards driven by one shared "now" value: the device
 * clock plus clockOffsetMs, refreshed on a timer. The section filters out finished cards and shows
 * either a single full-width card or a horizontal pager. Each card derives its status from that
 * same time value. Config flags and the card's attempt status choose its badge, its countdown or
 * start time, its meta line and its button label. Pill and PillText are the small building blocks
 * for the badges, and the format helpers turn millisecond spans, epoch times and marks into
 * display strings.
 */
package app.dashboard.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Quiz
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.button.SButton
import com.selvario.components.text.STextView
import com.selvario.models.LiveTestCard
import com.selvario.models.LiveTestWrapperConfig
import components.home.CoursesSectionHeader
import kotlinx.coroutines.delay
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import kotlin.time.Instant

/**
 * Over is checked before Live, so a card past its end is never shown as live. A null end means the
 * card never becomes Over. Over needs nowMs strictly past the end, while Live starts at exactly the start.
 */
private fun cardStatus(card: LiveTestCard, nowMs: Long): EventStatus {
    val endMs = card.endTimeMs
    return if (endMs != null && nowMs > endMs) {
        EventStatus.Over
    } else if (nowMs >= card.startTimeMs) {
        EventStatus.Live
    } else {
        EventStatus.Upcoming
    }
}

/**
 * Negative spans are clamped to zero, and the result is truncated to whole minutes. For example,
 * 90_000 ms is 1 minute, shown as "1 min". 3_660_000 ms is 61 minutes, shown as "1 h 1 min".
 * 90_000_000 ms is 1500 minutes, shown as "1 d 1 h", because the day branch drops any leftover
 * minutes.
 */
private fun formatDuration(ms: Long): String {
    val minutes = ms.coerceAtLeast(0L) / 60_000
    return when {
        minutes < 1L -> "less than a minute"
        minutes < 60L -> "$minutes min"
        // A zero remainder omits the minutes part, so 120 minutes shows as "2 h" rather than "2 h
        // 0 min".
        minutes < 1440L -> "${minutes / 60} h" + (if (minutes % 60 > 0L) " ${minutes % 60} min" else "")
        else -> "${minutes / 1440} d" + (if (minutes / 60 % 24 > 0L) " ${minutes / 60 % 24} h" else "")
    }
}

/**
 * The time is converted in the device's default time zone and shown on a 12-hour clock. Hour 0
 * becomes "12 AM", hour 12 becomes "12 PM" and hour 13 becomes "1 PM". Minutes are zero-padded, so
 * 9:05 stays "9:05".
 */
private fun formatClockTime(epochMs: Long): String {
    val time = Instant.fromEpochMilliseconds(epochMs).toLocalDateTime(TimeZone.currentSystemDefault())
    val hour = if (time.hour % 12 == 0) 12 else time.hour % 12
    return "$hour:${time.minute.toString().padStart(2, '0')} " + (if (time.hour < 12) "AM" else "PM")
}

/**
 * Whole values lose their ".0", so 50.0 becomes "50" while 42.5 stays "42.5".
 */
private fun formatMarks(marks: Double): String {
    return if (marks % 1.0 == 0.0) marks.toLong().toString() else marks.toString()
}

/**
 * Emits nothing at all when every card is over. clockOffsetMs is added to the device clock, so the
 * filtering here and each card's status are judged against the same shifted time.
 */
@Composable
fun LiveTestSectionItem(
    config: LiveTestWrapperConfig,
    cards: List<LiveTestCard>,
    clockOffsetMs: Long,
    onCardClick: (LiveTestCard) -> Unit,
    modifier: Modifier = Modifier
) {
    // This is remembered without a key, so the initial value is computed once. When clockOffsetMs
    // changes, the effect below restarts and overwrites the value straight away with the new
    // offset.
    val clock = remember {
        mutableLongStateOf(
            Clock.System.now().toEpochMilliseconds() + clockOffsetMs
        )
    }

    // Refresh the current time every 15 seconds so card statuses stay up to date
    LaunchedEffect(clockOffsetMs) {
        // The new time is written before the first delay, so a restart applies the offset at once
        // instead of after 15 seconds. The loop ends only when the effect is cancelled, either
        // because the composable leaves composition or because the key changes.
        while (true) {
            clock.longValue =
                Clock.System.now().toEpochMilliseconds() + clockOffsetMs
            delay(15_000)
        }
    }

    // This is recomputed on every clock tick, so cards drop out as soon as they pass their end.
    val active: List<LiveTestCard> = cards.filter { card ->
        cardStatus(card, clock.longValue) != EventStatus.Over
    }

    // Returning before any layout means an empty list hides the header too.
    if (active.isEmpty()) return
    Column(
        modifier =  modifier.fillMaxWidth()
    ) {
        // A null or blank config title falls back to "Live tests".
        CoursesSectionHeader(
            title = config.title.takeIf { !it.isNullOrBlank() } ?: "Live tests",
            description = config.subtitle,
            // The header's "view all" stays hidden, so the section's viewAllText is not shown.
            image = null,
            shouldShowMore = false,
            onViewMoreClick = {
            },
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
        )
        // With one card there is no pager; its horizontal padding of 16.dp matches the pager's
        // contentPadding, so both layouts line up.
        if (active.size == 1) {
            LiveTestCardItem(
                card = active[0],
                config = config,
                nowMs = clock.longValue,
                onClick = onCardClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            )
        } else {
            // The pageCount lambda reads active.size, so the pager follows the list as cards drop
            // out on a clock tick.
            val pagerState = rememberPagerState(pageCount = { active.size })
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp),
                pageSpacing = 12.dp,
                verticalAlignment = Alignment.Top
            ) { page ->
                LiveTestCardItem(
                    card = active[page],
                    config = config,
                    nowMs = clock.longValue,
                    onClick = onCardClick,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

@Composable
private fun LiveTestCardItem(
    card: LiveTestCard,
    config: LiveTestWrapperConfig,
    nowMs: Long,
    onClick: (LiveTestCard) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = MaterialTheme.colorScheme
    // Cards reaching this point have already passed the Over filter, so the status is Live or
    // Upcoming, and the badge's else branch handles Upcoming.
    val status = cardStatus(card, nowMs)
    val isLive = status == EventStatus.Live
    // Completion is detected only by the exact string "done".
    val isDone = card.attemptStatus == "done"

    // Tapping anywhere on the card and pressing its button both invoke onClick with the same card.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(colors.surfaceContainerHigh)
            .clickable { onClick(card) }
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A live card gets a red dot badge; otherwise the badge shows when the card starts.
            if (isLive) {
                Pill(colors.errorContainer, colors.onErrorContainer) {
                    Box(
                        modifier = Modifier
                            .size(7.dp)
                            .clip(CircleShape)
                            .background(colors.error)
                    )
                    Spacer(Modifier.width(6.dp))
                    PillText("LIVE NOW", colors.onErrorContainer)
                }
            } else {
                Pill(colors.secondaryContainer, colors.onSecondaryContainer) {
                    Icon(
                        imageVector = Icons.Rounded.Schedule,
                        contentDescription = null,
                        modifier = Modifier.size(13.dp),
                        tint = colors.onSecondaryContainer
                    )
                    Spacer(Modifier.width(5.dp))
                    // showCountdown picks a relative countdown over a wall-clock start time. The same flag
                    // gates the "Ends in" line below.
                    val pillLabel = if (config.showCountdown) {
                        "Starts in ${formatDuration(card.startTimeMs - nowMs)}"
                    } else {
                        "Starts ${formatClockTime(card.startTimeMs)}"
                    }
                    PillText(pillLabel, colors.onSecondaryContainer)
                }
            }

            // This weighted spacer takes the leftover width and pushes the test type badge to the
            // row's right end.
            Spacer(Modifier.weight(1f))

            if (config.showTestType) {
                Pill(colors.surfaceContainerLow, colors.onSurfaceVariant) {
                    Icon(
                        imageVector = Icons.Rounded.Quiz,
                        contentDescription = null,
                        modifier = Modifier.size(13.dp),
                        tint = colors.onSurfaceVariant
                    )
                    Spacer(Modifier.width(5.dp))
                    // Only the exact value "SUBJECTIVE" is labelled Subjective; every other value
                    // is shown as MCQ.
                    val typeLabel = if (card.testType == "SUBJECTIVE") "Subjective" else "MCQ"
                    PillText(typeLabel, colors.onSurfaceVariant)
                }
            }
        }

        STextView(
            text = card.title,
            style = MaterialTheme.typography.titleMedium.copy(
                color = colors.onSurface,
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
                lineHeight = 24.sp
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        // A blank description hides the line even when showDescription allows it.
        if (config.showDescription && card.description.isNotBlank()) {
            STextView(
                text = card.description,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = colors.onSurfaceVariant,
                    fontWeight = FontWeight.Normal,
                    fontSize = 14.sp
                )
            )
        }

        // Parts are added in a fixed order: duration, marks, then question count. Each is skipped
        // when its flag is off or its value is null, and the whole line is hidden when none
        // remain. For example: "1 h 30 min  •  100 marks  •  25 questions".
        val meta = mutableListOf<String>()
        // The duration in seconds is multiplied by 1000 before formatting. For example, 5400 becomes 5_400_000 ms,
        // which shows as "1 h 30 min".
        if (config.showDuration) card.durationSeconds?.let { meta.add(formatDuration(it * 1000)) }
        if (config.showMarks) card.totalMarks?.let { meta.add("${formatMarks(it)} marks") }
        if (config.showQuestionCount) card.questionCount?.let { meta.add("$it questions") }
        if (meta.isNotEmpty()) {
            STextView(
                text = meta.joinToString("  •  "),
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = colors.onSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                    fontSize = 13.sp
                )
            )
        }

        val endMs = card.endTimeMs
        // Only live cards with a non-null end show a countdown to it.
        if (isLive && config.showCountdown && endMs != null) {
            STextView(
                text = "Ends in ${formatDuration(endMs - nowMs)}",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = colors.error,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp
                )
            )
        }

        // The order of these checks matters. "done" wins over live, so a finished live test reads
        // "Completed". "in_progress" only changes the label while the card is live, and any
        // upcoming card that is not done reads "View details".
        val buttonLabel = when {
            isDone -> "Completed"
            isLive && card.attemptStatus == "in_progress" -> "Resume test"
            isLive -> "Start test"
            else -> "View details"
        }
        SButton(
            text = buttonLabel,
            onClick = {onClick(card)}
        )
    }
}

/**
 * A bold 11.sp label in the given colour, sized for use inside Pill.
 */
@Composable
private fun PillText(text: String, color: Color) {
    STextView(
        text = text,
        style = MaterialTheme.typography.labelSmall.copy(
            color = color,
            fontSize = 11.sp,
            letterSpacing = 0.4.sp,
            fontWeight = FontWeight.Bold
        )
    )
}

/**
 * A rounded badge whose row content comes from body; RoundedCornerShape(50) is a percentage, which
 * gives fully rounded ends at any width.
 */
@Composable
private fun Pill(
    background: Color,
    content: Color,
    body: @Composable RowScope.() -> Unit
) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(background)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = body
    )
}
