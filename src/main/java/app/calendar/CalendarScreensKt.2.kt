/*
 * Draws a month calendar inside a card: MonthGrid stacks a header with month stepping and an
 * optional English/Nepali month-name toggle, a weekday label row, the grid of date cells and a
 * footer. Week rows come from DateWindow.weeks for the given window and first weekday, and each
 * non-null date key is looked up in loadState.days and compared with selectedKey and todayKey to
 * mark its cell. User actions leave only through callbacks: onMonthChange gets -1 or 1,
 * onMonthNamesChange gets false or true, and a tapped cell passes its date key to onSelectDate.
 */
@file:Suppress("FunctionName")

package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.StepperRow
import com.selvario.hr.CalDay
import com.selvario.hr.DateWindow
import com.selvario.hr.CalendarLoadState
import staff.ui.StaffInk
import staff.ui.staffCard
import staff.ui.toggleItem

@Composable
private fun CalendarHeaderRow(
    title: String,
    subtitle: String,
    onMonthChange: (Int) -> Unit,
) {
    // Keying remember on onMonthChange keeps the same lambda across recompositions, so StepperRow
    // gets stable arguments; a new onMonthChange yields new lambdas.
    val onPrevious = remember(onMonthChange) { { onMonthChange(-1) } }
    val onNext = remember(onMonthChange) { { onMonthChange(1) } }
    StepperRow(title, onPrevious, onNext)
    // A blank subtitle draws nothing rather than an empty Text line.
    if (subtitle.isNotBlank()) {
        Text(
            subtitle,
            color = StaffInk.soft,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun CalendarToggleRow(
    showNepali: Boolean,
    monthNamesOn: Boolean,
    onMonthNamesChange: (Boolean) -> Unit,
) {
    // Without showNepali the toggle row is not drawn at all, though MonthGrid still passes
    // monthNamesOn to every cell.
    if (!showNepali) return
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        val onEnglish = remember(onMonthNamesChange) { { onMonthNamesChange(false) } }
        // English is shown active when monthNamesOn is false and Nepali when it is true, so
        // exactly one of the two items is on.
        toggleItem("English months", !monthNamesOn, onEnglish)
        Spacer(Modifier.width(8.dp))
        val onNepali = remember(onMonthNamesChange) { { onMonthNamesChange(true) } }
        toggleItem("Nepali months", monthNamesOn, onNepali)
    }
}

@Composable
private fun WeekdayRow(firstWeekday: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
    ) {
        // With firstWeekday 6 the labels run 6, 0, 1, 2, 3, 4, 5; the modulo wraps past the end of
        // the week.
        repeat(7) { offset ->
            // Weekday labels start at the configured first day of the week.
            val weekday = (firstWeekday + offset) % 7
            Text(
                DateWindow.weekdayName(weekday),
                modifier = Modifier.weight(1f),
                color = StaffInk.faint,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun DateCell(
    date: String?,
    day: CalDay?,
    selected: Boolean,
    today: Boolean,
    showEnglish: Boolean,
    monthNamesOn: Boolean,
    modifier: Modifier,
    onDayClick: (String) -> Unit,
) {
    // Null entries are padding cells outside the month.
    if (date == null) {
        // The Spacer takes the same weighted modifier as a real cell, so a padding slot keeps its
        // column width and later dates stay aligned.
        Spacer(modifier)
        return
    }
    // Keying on date as well stops a cell that now shows another date from reporting the old key.
    val onClick = remember(onDayClick, date) { { onDayClick(date) } }
    MonthCell(date, day, selected, today, showEnglish, monthNamesOn, modifier, onClick)
}

@Composable
private fun CalendarGrid(
    weeks: List<List<String?>>,
    loadState: CalendarLoadState,
    selectedKey: String?,
    todayKey: String?,
    showEnglish: Boolean,
    monthNamesOn: Boolean,
    onDayClick: (String) -> Unit,
) {
    // Each inner list is one row, and its cells share the row width equally through weight(1f).
    for (week in weeks) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            for (date in week) {
                // day is null for padding slots and for dates with no entry in loadState.days; a
                // padding slot with a null selectedKey compares equal, but DateCell ignores these
                // flags when date is null.
                DateCell(
                    date = date,
                    day = date?.let { loadState.days[it] },
                    selected = date == selectedKey,
                    today = date == todayKey,
                    showEnglish = showEnglish,
                    monthNamesOn = monthNamesOn,
                    modifier = Modifier.weight(1f),
                    onDayClick = onDayClick,
                )
            }
        }
    }
}

@Composable
private fun CalendarHeader(
    window: DateWindow,
    showNepali: Boolean,
    monthNamesOn: Boolean,
    onMonthChange: (Int) -> Unit,
    onMonthNamesChange: (Boolean) -> Unit,
) {
    val title = window.title
    val subtitle = window.subtitle
    CalendarHeaderRow(title, subtitle, onMonthChange = onMonthChange)
    CalendarToggleRow(
        showNepali = showNepali,
        monthNamesOn = monthNamesOn,
        onMonthNamesChange = onMonthNamesChange,
    )
}

@Composable
internal fun MonthGrid(
    window: DateWindow,
    onMonthChange: (Int) -> Unit,
    showNepali: Boolean,
    firstWeekday: Int,
    monthNamesOn: Boolean,
    onMonthNamesChange: (Boolean) -> Unit,
    loadState: CalendarLoadState,
    selectedKey: String?,
    todayKey: String?,
    onSelectDate: (String) -> Unit,
) {
    staffCard(modifier = Modifier.fillMaxWidth(), padding = 12.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CalendarHeader(
                window = window,
                showNepali = showNepali,
                monthNamesOn = monthNamesOn,
                onMonthChange = onMonthChange,
                onMonthNamesChange = onMonthNamesChange,
            )
            WeekdayRow(firstWeekday)
            // The week layout is rebuilt by DateWindow.weeks each time this block recomposes, and
            // the same firstWeekday drives both the labels and the grid columns.
            CalendarGrid(
                weeks = DateWindow.weeks(window, firstWeekday),
                loadState = loadState,
                selectedKey = selectedKey,
                todayKey = todayKey,
                showEnglish = showNepali,
                monthNamesOn = monthNamesOn,
                onDayClick = onSelectDate,
            )
            // The footer sits below the last week row.
            CalendarFooter()
        }
    }
}
