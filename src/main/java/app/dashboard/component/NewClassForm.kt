/*
 * Renders a section of live-test cards, each showing its start or end timing, optional details and
 * an action button, and drops any test that has ended. LiveTestSectionItem keeps a clock value
 * shifted by clockOffsetMs and refreshes it every 15 seconds. From that value it filters the cards
 * and passes the same value to each LiveTestCardItem, so badges, countdowns and button labels all
 * use one moment. The top-level helpers classify a card against that moment and format durations,
 * wall-clock times and marks into display strings.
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
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.button.AppButton
import com.selvario.components.text.AppText
import com.selvario.models.LiveTestCard
import com.selvario.models.LiveTestWrapperConfig
import components.home.CoursesSectionHeader
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.delay
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.ranges.coerceAtLeast
import kotlin.text.padStart

/**
 * Classifies a card against `now`. A card with no end time is never Over, and a card whose `now`
 * equals its end time still counts as Live, because the check is strictly greater.
 */
private fun getCardStatus(card: LiveTestCard, now: Long): EventStatus {
	val endMs = card.endTimeMs
	return when {
		endMs != null && now > endMs -> EventStatus.Over
		now >= card.startTimeMs -> EventStatus.Live
		else -> EventStatus.Upcoming
	}
}

private fun formatDuration(ms: Long): String {
	// Negative spans are clamped to zero and cut down to whole minutes. For example, 90 min gives
	// "1 h 30 min", and 1,500 min gives "1 d 1 h", since 25 hours % 24 leaves 1. Leftover minutes
	// are dropped once a span reaches a day.
	val mins = ms.coerceAtLeast(0) / 60_000
	return when {
		mins < 1L -> "less than a minute"
		mins < 60L -> "$mins min"
		mins < 1_440L -> "${mins / 60} h${if (mins % 60 > 0) " ${mins % 60} min" else ""}"
		else -> "${mins / 1_440} d${if (mins / 60 % 24 > 0) " ${mins / 60 % 24} h" else ""}"
	}
}

private fun formatClockTime(endEpochMilli: Long): String {
	// Converts to the device's current time zone, so the same instant can read differently on
	// different devices.
	val dt = Instant.fromEpochMilliseconds(endEpochMilli).toLocalDateTime(TimeZone.currentSystemDefault())
	val hour = dt.hour % 12
	val minute = dt.minute
	// Uses a 12-hour clock where hour 0 becomes 12. For example, 00:05 gives "12:05 AM" and 13:07
	// gives "1:07 PM".
	return "${if (hour == 0) 12 else hour}:${minute.toString().padStart(2, '0')} ${if (dt.hour < 12) "AM" else "PM"}"
}

/**
 * Whole values lose the decimal part, so 25.0 gives "25", while 12.5 stays "12.5".
 */
private fun formatMarks(d1: Double): String = if (d1 % 1.0 == 0.0) d1.toLong().toString() else d1.toString()

@Composable
fun LiveTestSectionItem(
	config: LiveTestWrapperConfig,
	cards: List<LiveTestCard>,
	clockOffsetMs: Long,
	onCardClick: (LiveTestCard) -> Unit,
	modifier: Modifier = Modifier
) {
	// This is the server-aligned current time. The remembered initial value is not recomputed when
	// the offset changes, but the effect below overwrites it right away.
	var nowMs by remember { mutableLongStateOf(Clock.System.now().toEpochMilliseconds() + clockOffsetMs) }
	// Refresh the current time every 15 seconds
	LaunchedEffect(clockOffsetMs) {
		while (true) {
			nowMs = Clock.System.now().toEpochMilliseconds() + clockOffsetMs
			delay(15_000L)
		}
	}

	// Ended cards are removed on every tick, so a card disappears within one refresh after its end
	// time.
	val visibleCards = cards.filter { getCardStatus(it, nowMs) != EventStatus.Over }

	// When nothing is live or upcoming, the whole section is skipped, header included.
	if (visibleCards.isEmpty()) return

	Column(modifier = modifier.fillMaxWidth()) {
		// A null or blank title falls back to the default text.
		val sectionTitle = config.title?.takeIf { t -> t.isNotBlank() } ?: "Live tests"

		CoursesSectionHeader(
			sectionTitle,
			config.subtitle,
			config.viewAllText,
			false,
			{},
			Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
		)

		// A single card fills the width directly. Two or more cards go into a horizontally
		// swipeable pager.
		if (visibleCards.size == 1) {
			LiveTestCardItem(
				card = visibleCards.first(),
				config = config,
				nowMs = nowMs,
				onClick = onCardClick,
				modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
			)
		} else {
			// The page count is read through a lambda, so the pager follows the list as cards
			// expire.
			val pagerState = rememberPagerState(pageCount = { visibleCards.size })
			HorizontalPager(
				state = pagerState,
				modifier = Modifier.fillMaxWidth(),
				contentPadding = PaddingValues(horizontal = 16.dp),
				pageSpacing = 12.dp,
				verticalAlignment = Alignment.Top
			) { page ->
				LiveTestCardItem(
					card = visibleCards[page],
					config = config,
					nowMs = nowMs,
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

	// The card list was already filtered, so any card that is not Live here is Upcoming.
	val isLive = getCardStatus(card, nowMs) == EventStatus.Live
	// An attempt counts as finished only when the status string is exactly "done".
	val isDone = card.attemptStatus == "done"

	Column(
		modifier = modifier
			.clip(RoundedCornerShape(20.dp))
			.background(colors.F())
			.clickable { onClick(card) }
			.padding(16.dp),
		verticalArrangement = Arrangement.spacedBy(10.dp)
	) {
		// Status badges row
		Row(verticalAlignment = Alignment.CenterVertically) {
			if (isLive) {
				Pill(colors.y(), colors.z()) {
					Box(modifier = Modifier.size(7.dp).clip(CircleShape).background(colors.w()))
					Spacer(modifier = Modifier.width(6.dp))
					PillText("LIVE NOW", colors.z())
				}
			} else {
				// Upcoming cards show either a relative countdown or the wall-clock start time,
				// depending on config.
				val label = if (config.showCountdown) "Starts in ${formatDuration(card.startTimeMs - nowMs)}"
				else "Starts ${formatClockTime(card.startTimeMs)}"
				Pill(colors.h(), colors.i()) {
					Icon(
						imageVector = P.a.a(K.a.d_2.a),
						contentDescription = null,
						modifier = Modifier.size(13.dp),
						tint = colors.i()
					)
					Spacer(modifier = Modifier.width(5.dp))
					PillText(label, colors.i())
				}
			}
			// This weighted spacer pushes the test-type pill to the right edge of the row.
			Spacer(modifier = Modifier.weight(1f))
			if (config.showTestType) {
				Pill(colors.H(), colors.s()) {
					Icon(
						imageVector = P.bq_2.a(K.a.d_2.a),
						contentDescription = null,
						modifier = Modifier.size(13.dp),
						tint = colors.s()
					)
					Spacer(modifier = Modifier.width(5.dp))
					// Any test type other than exactly "SUBJECTIVE" is shown as MCQ.
					PillText(if (card.testType == "SUBJECTIVE") "Subjective" else "MCQ", colors.s())
				}
			}
		}

		// Title
		AppText(
			text = card.title,
			style = MaterialTheme.typography.h().copy(
				color = colors.q(),
				fontSize = 18.sp,
				fontWeight = FontWeight.i(),
				lineHeight = 24.sp
			),
			textAlign = TextAlign.b(),
			maxLines = 2
		)

		// Description (optional)
		if (config.showDescription && card.description.isNotBlank()) {
			AppText(
				text = card.description,
				style = MaterialTheme.typography.k().copy(
					color = colors.s(),
					fontSize = 14.sp,
					fontWeight = FontWeight.f()
				)
			)
		}

		// Meta items row
		val metaItems = buildList {
			// Seconds are converted to milliseconds for formatDuration. For example, 5,400 s gives
			// "1 h 30 min". Each item appears only when its config flag is on and its value is
			// non-null.
			if (config.showDuration) card.durationSeconds?.let { add(formatDuration(it * 1000)) }
			if (config.showMarks) card.totalMarks?.let { add("${formatMarks(it)} marks") }
			if (config.showQuestionCount) card.questionCount?.let { add("$it questions") }
		}
		// The row is omitted entirely when no meta item qualifies, which avoids an empty text
		// line.
		if (metaItems.isNotEmpty()) {
			AppText(
				text = metaItems.joinToString("  •  "),
				style = MaterialTheme.typography.k().copy(
					color = colors.s(),
					fontSize = 13.sp,
					fontWeight = FontWeight.g()
				)
			)
		}

		// Countdown to end
		val endMs = card.endTimeMs
		// The end countdown needs a live card, countdowns enabled and a known end time.
		if (isLive && config.showCountdown && endMs != null) {
			AppText(
				text = "Ends in ${formatDuration(endMs - nowMs)}",
				style = MaterialTheme.typography.o().copy(
					color = colors.w(),
					fontSize = 13.sp,
					fontWeight = FontWeight.h()
				)
			)
		}

		// The branches are tested in order, so a finished attempt reads "Completed" even while the
		// test is still live.
		val ctaText = when {
			isDone -> "Completed"
			isLive && card.attemptStatus == "in_progress" -> "Resume test"
			isLive -> "Start test"
			else -> "View details"
		}

		// Both the whole card and this button call the same callback with the same card.
		AppButton(ctaText, onClick = { onClick(card) })
	}
}

@Composable
private fun Pill(background: Color, content: Color, body: @Composable RowScope.() -> Unit) {
	// The 50 percent corner radius rounds the ends fully at any height. Children are laid out in a
	// row and centred vertically.
	Row(
		modifier = Modifier
			.clip(RoundedCornerShape(50))
			.background(background)
			.padding(horizontal = 10.dp, vertical = 5.dp),
		verticalAlignment = Alignment.CenterVertically,
		content = body
	)
}

@Composable
private fun PillText(text: String, color: Color) {
	// This is the small, spaced-out label text used inside pills, drawn in the colour the caller
	// passes in.
	AppText(
		text = text,
		style = MaterialTheme.typography.o().copy(
			color = color,
			fontSize = 11.sp,
			fontWeight = FontWeight.i(),
			letterSpacing = 0.4.sp
		)
	)
}
