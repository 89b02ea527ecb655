/*
 * Renders one week of day chips for the calendar, starting from a first day that formatDay derives
 * from today and weekOffset. The header's arrows report steps of -1 or 1 through onStep, and chip
 * taps report the tapped day's key through onDayClick.
 */
package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.StepperRow
import com.selvario.hr.CalendarLoadState
import com.selvario.hr.addDays
import com.selvario.hr.formatDay
import com.selvario.hr.formatRange

// Week view: a header with the week's date range and step buttons, then one chip per day.
@Composable
internal fun WeekStrip(
    today: String?,
    weekOffset: Int,
    onStep: (Int) -> Unit,
    loadState: CalendarLoadState,
    selectedKey: String?,
    flyingHome: Boolean,
    onDayClick: (String) -> Unit,
) {
    // When today is null, monday is null, so the header gets an empty label and no step callbacks,
    // and no day row is drawn.
    val monday = today?.let { formatDay(it, weekOffset) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        StepperRow(
            label = monday?.let { formatRange(it, addDays(it, 6)) } ?: "",
            onPrev = monday?.let { { onStep(-1) } },
            onNext = monday?.let { { onStep(1) } },
        )

        monday?.let {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Seven keys, monday plus 0 through 6, match the header range, which ends at
                // addDays(it, 6).
                for (i in 0 until 7) {
                    val k = addDays(it, i)
                    // The same string k serves as the lookup key, the chip label and the value
                    // compared with today and selectedKey, so all of them must share one date
                    // format.
                    val day = loadState.days[k]
                    // Each chip has weight 1f, so the seven chips split the row width equally.
                    DayChip(
                        label = k,
                        day = day,
                        today = k == today,
                        picked = k == selectedKey,
                        showBs = flyingHome,
                        modifier = Modifier.weight(1f),
                        onClick = { onDayClick(k) },
                    )
                }
            }
        }
    }
}
