/*
 * Builds the calendar screen's lazy list and the small composables it uses. calendarContent
 * appends items to the caller's LazyListScope in a fixed order: plan rows, then either a week
 * strip or a month grid, then, in week mode with a day picked, a header and either a wait notice
 * or that day's items. The selected item key lives in the caller's MutableState and is toggled by
 * the click callback passed to addDayItems. itemKey gives day items stable list keys, and
 * ItemFrameRow lays out a label, a colour bar and content side by side.
 */
package app.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.hr.CalDay
import com.selvario.hr.CalEntry
import com.selvario.hr.PlanInfo
import com.selvario.hr.PlanLine
import com.selvario.hr.DateWindow as CalMonth
import com.selvario.hr.CalendarLoadState
import staff.ui.StaffInk
import app.ui.NoticeText
import app.ui.frameLabelStyle

// Lazy list content of the calendar screen: plans, the week or month view and the selected day.
internal fun calendarContent(
    state: CalendarLoadState,
    planInfos: Map<String, PlanInfo>,
    enabled: Set<String>,
    month: CalMonth?,
    selectedDay: String?,
    focusedDay: CalDay?,
    today: String,
    weekOffset: Int,
    onWeekOffset: (Int) -> Unit,
    onLine: (String) -> Unit,
    onPickDay: (String) -> Unit,
    onMonthChange: (Int) -> Unit,
    showLabels: Boolean,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    selected: MutableState<String?>,
    scope: LazyListScope,
) {
    if (state.stale) {
        scope.item(key = "stale") {
        }
    }
    // Enabled ids without a PlanInfo are dropped, and the order follows the set's iteration order.
    val plans = enabled.mapNotNull { planInfos[it] }
    scope.PlanItemsRenderer(plans, onLine)
    // A null month means week mode, and only week mode shows the selected day below.
    if (month == null) {
        scope.item(key = "week") { WeekStrip(selectedDay, weekOffset, onWeekOffset, state, today, showLabels, onPickDay) }
    } else {
        scope.item(key = "month") { MonthGrid(month, onMonthChange, showLabels, weekOffset, expanded, onExpandedChange, state, selectedDay, today, onPickDay) }
    }
    if (month == null && selectedDay != null) {
        scope.item(key = "head") { DayHeader(selectedDay, focusedDay, today, showLabels) }
        // Without loaded data for the day, a waiting or failure notice stands in for its items.
        if (focusedDay == null) {
            scope.item(key = "wait") { DayWait(state) }
        } else {
            // Tapping the selected entry again clears the selection.
            scope.addDayItems(focusedDay, selected.value, { key -> selected.value = if (selected.value == key) null else key }, onLine)
        }
    }
}

@Composable
private fun DayHeader(
    selectedDay: String,
    day: CalDay?,
    today: String,
    showLabels: Boolean,
) {
    Column(modifier = Modifier.padding(top = 4.dp)) {
        Text(
            text = CalMonth.dayTitle(selectedDay),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
        )
        // Joins the optional day label and "Today" with a middle dot. For example, the label
        // "Late" on today's date gives "Late · Today". A blank label or showLabels false on
        // another day gives an empty string, so no subtitle is drawn.
        val subtitle = listOfNotNull(
            day?.label?.takeIf { showLabels && it.isNotBlank() },
            if (selectedDay == today) "Today" else null,
        ).joinToString(" \u00b7 ")
        if (subtitle.isNotBlank()) {
            Text(text = subtitle, color = StaffInk.subtle(), fontSize = 13.sp)
        }
    }
}

@Composable
private fun DayWait(state: CalendarLoadState) {
    // A failed load shows the state's own message when it has one, otherwise a generic retry hint.
    if (state.failed) {
        NoticeText(state.message ?: "The calendar could not be read. Pull down to try again.")
    } else {
        Text(
            text = "Reading the calendar\u2026",
            modifier = Modifier.padding(vertical = 18.dp),
            color = StaffInk.subtle(),
            fontSize = 13.sp,
        )
    }
}

@Composable
internal fun dayLabel(
    text: String,
    day: CalDay,
) {
    // Only the exact kind string "holiday" gets the holiday tint; every other kind uses the
    // regular one.
    val tint = if (day.kind == "holiday") StaffInk.holiday() else StaffInk.regular()
    NoticeText(text, tint)
}

internal fun itemKey(day: CalDay, pair: Pair<*, Any?>): Any {
    val (_, item) = pair
    // The "e-" and "l-" prefixes keep lazy list keys unique when an entry and a plan line share an
    // id on the same day. For example, day date d and id 7 give "e-d-7" or "l-d-7".
    return if (item is CalEntry) {
        "e-" + day.date + "-" + item.id
    } else {
        "l-" + day.date + "-" + (item as PlanLine).id
    }
}

@Composable
private fun ItemFrameRow(
    label: String,
    enabled: Boolean,
    color: Color,
    content: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier.heightIn(min = 40.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 74dp width keeps the colour bars of stacked rows lined up.
        Text(
            text = label,
            modifier = Modifier.width(74.dp),
            color = StaffInk.subtle(),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            style = frameLabelStyle(),
        )
        // Colour bar, faded when the item is disabled.
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(38.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(if (enabled) color else color.copy(alpha = 0.45f)),
        )
        Spacer(modifier = Modifier.width(10.dp))
        // Weight 1 gives the content all the width left after the label, bar and spacer.
        Column(modifier = Modifier.weight(1.0f)) {
            content()
        }
    }
}
