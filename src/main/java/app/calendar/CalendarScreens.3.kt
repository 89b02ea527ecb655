package app.calendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.selvario.hr.CalDay
import com.selvario.hr.CalEntry
import com.selvario.hr.PlanLine
import com.selvario.hr.DateFmt
import staff.ui.StaffInk
import staff.ui.staffCard

fun LazyListScope.addDayItems(
    day: CalDay,
    selection: String?,
    onTap: (String) -> Unit,
    onPlanTap: (String) -> Unit,
    includePlanInfo: Boolean = true,
    hideWhenEmpty: Boolean = false,
) {
    val banner = DateFmt.headerText(day)
    // Keys carry the day key, so several days can share one list without clashing.
    if (banner.isNotBlank()) item(key = "banner-${day.dayKey}") { dayLabel(banner, day) }
    // On a holiday, holiday entries that are not all-day and have no description are left out.
    val entries = day.entries.filterNot {
        it.kind == "holiday" && !it.allDay && day.kind == "holiday" && it.description.isBlank()
    }
    // Entries and plan lines sorted together by their start.
    val all = (entries.map { it.start to it as Any } + day.lines.map { it.start to it as Any })
        .sortedBy { it.first }
    items(
        all,
        key = { itemKey(day, it) },
    ) { (_, item) ->
        when (item) {
            is CalEntry -> {
                // Selection keys are "e-<day>-<id>" for entries and "l-<day>-<id>" for plan lines.
                val sel = selection == "e-${day.dayKey}-${item.id}"
                // remember keeps one click action while onTap, day and item stay equal, so
                // recomposition reuses the same instance.
                val tap = remember(onTap, day, item) { EntryClickAction(onTap, day, item) }
                entryRow(item, sel, onClick = tap)
            }
            is PlanLine -> {
                val sel = selection == "l-${day.dayKey}-${item.id}"
                val tap = remember(onTap, day, item) { LineClickAction(onTap, day, item) }
                lineRow(item, sel, includePlanInfo, onClick = tap, onPlan = onPlanTap)
            }
        }
    }
    // A workday without a banner and with nothing on it gets a placeholder row unless the caller hides it.
    if (day.isWorkday && banner.isBlank() && all.isEmpty() && !hideWhenEmpty) {
        item(key = "empty-${day.dayKey}") {
            Text("No calendar entries", Modifier.padding(16.dp).fillMaxWidth(), color = StaffInk.muted)
        }
    }
}

@Composable
private fun itemFrame(
    time: String,
    tint: Color,
    filled: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    staffCard(Modifier.fillMaxWidth(), onClick, corner = 12.dp) {
        Row(Modifier.padding(12.dp)) {
            // The time takes the tint only when filled: entries always are, plan lines only when
            // planned.
            Text(time, color = if (filled) tint else Color.Unspecified)
            Column(Modifier.weight(1f).padding(start = 12.dp)) { content() }
        }
    }
}

@Composable
private fun entryRow(entry: CalEntry, open: Boolean, onClick: () -> Unit) {
    val tint = kindTint(entry.kind)
    itemFrame(
        DateFmt.range(entry.start, entry.end).replace(" to ", "\n"),
        tint,
        filled = true,
        onClick = onClick,
    ) { entryDetails(entry, open, tint) }
}

@Composable
private fun lineRow(
    line: PlanLine,
    open: Boolean,
    withPlanName: Boolean,
    onClick: () -> Unit,
    onPlan: (String) -> Unit,
) {
    // A planned line uses the theme's primary colour; any other line takes the colour for its own
    // tint kind.
    val tint = if (line.isPlanned) MaterialTheme.colorScheme.primary else kindTint(line.tint)
    itemFrame(
        DateFmt.range(line.start, line.end).replace(" to ", "\n"),
        tint,
        filled = line.isPlanned,
        onClick = onClick,
    ) { lineDetails(line, withPlanName, open, onPlan) }
}

/** The colour of a day's dot on the calendar, or null for no dot.  A holiday wins over a
 *  non-working day, which wins over the weekly off. */
@Composable
internal fun dotOf(day: CalDay?): Color? = when {
    day == null -> null
    day.kind == "holiday" -> StaffInk.backColor
    !day.isWorkday -> MaterialTheme.colorScheme.primary
    // Only workdays reach this branch, so a non-working weekly day gets the primary colour instead
    // of the faint one.
    day.kind == "weekly" -> StaffInk.faintColor
    else -> null
}
