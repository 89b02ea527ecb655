/*
 * Draws one tappable calendar day in two forms: DayChip, a rounded card with weekday, day of
 * month, an optional BS day and an event dot, and MonthCell, a smaller grid cell that can make
 * either calendar's number the large one. Both take the same label string, an optional CalDay and
 * picked/today flags, keep no state of their own and only report taps through onClick. Colours
 * come from MaterialTheme and StaffInk, and the dot colour comes from dotOf, which may return
 * null.
 */
package app.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.hr.CalDay
import com.selvario.hr.CalendarFormatter
import staff.ui.StaffInk

// Day chip and month cell composables, each drawing one day of the calendar.
@Composable
internal fun DayChip(
    label: String,
    day: CalDay?,
    picked: Boolean,
    today: Boolean,
    showBs: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(14.dp)
    val accent = MaterialTheme.colorScheme.primary
    // Picked wins over kind, so a picked day with a kind still uses onPrimary on the accent fill;
    // otherwise any non-null kind gets the soft colour.
    val textColor = when {
        picked -> MaterialTheme.colorScheme.onPrimary
        day?.kind != null -> StaffInk.softColor()
        else -> MaterialTheme.colorScheme.onSurface
    }
    // The 1.5 dp accent ring marks today only while unpicked; a picked today chip gets the same 1
    // dp hairline as any other chip.
    Column(
        modifier = modifier
            .clip(shape)
            .background(if (picked) accent else StaffInk.cardColor())
            .border(
                width = if (today && !picked) 1.5f.dp else 1.dp,
                color = if (today && !picked) accent else StaffInk.hairlineColor(),
                shape = shape,
            )
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label is parsed for the weekday but passed as raw text for the day of month, so both
        // calls must accept the same label format.
        Text(
            CalendarFormatter.weekdayLabel(CalendarFormatter.parse(label)),
            color = if (picked) textColor.copy(alpha = 0.8f) else StaffInk.liveColor(),
            fontSize = 11.sp,
        )
        Text(
            CalendarFormatter.dayOfMonth(label),
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        if (showBs) {
            // A missing or zero BS day becomes a single space, so the row keeps its height and
            // chips stay aligned.
            val bsDay = day?.bsDate?.day?.takeIf { it > 0 }?.toString() ?: " "
            Text(
                bsDay,
                color = if (picked) textColor.copy(alpha = 0.8f) else StaffInk.liveColor(),
                fontSize = 10.sp,
            )
        }
        Spacer(Modifier.height(3.dp))
        // A picked chip draws the event dot in its text colour.
        val dotColor = if (picked) {
            // On the accent fill, dotOf's colour is replaced by the text colour, but a null from
            // dotOf still means no visible dot.
            if (dotOf(day) != null) textColor else Color.Transparent
        } else {
            dotOf(day) ?: Color.Transparent
        }
        // The dot box is always laid out and only made transparent, so every chip has the same
        // height.
        Box(
            modifier = Modifier
                .size(5.dp)
                .clip(CircleShape)
                .background(dotColor),
        )
    }
}

/**
 * Compact month-grid cell. A larger date is shown in the chosen calendar and a
 * smaller one in the other; today gets a ring and a holiday gets a tinted fill.
 */
@Composable
internal fun MonthCell(
    label: String,
    day: CalDay?,
    picked: Boolean,
    today: Boolean,
    showBs: Boolean,
    inBs: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(10.dp)
    val accent = MaterialTheme.colorScheme.primary
    // Any non-null kind counts here, while the exact "holiday" kind is tested separately below.
    val isHoliday = day?.kind != null
    val bsNum = day?.bsDate?.day?.takeIf { it > 0 }?.toString()
    // With inBs and a BS day of 0, bsNum is null and the main number shows "·".
    val mainDay = if (inBs) (bsNum ?: "·") else CalendarFormatter.dayOfMonth(label)
    // The small number shows the other calendar; when inBs is false and bsNum is null, no small
    // text is drawn.
    val subDay = when {
        !showBs -> null
        inBs -> CalendarFormatter.dayOfMonth(label)
        else -> bsNum
    }
    // A picked cell's accent tint replaces the holiday fill.
    val bg = when {
        picked -> accent.copy(alpha = 0.14f)
        day?.kind == "holiday" -> StaffInk.backColor().copy(alpha = 0.08f)
        else -> Color.Transparent
    }
    // Unlike DayChip, the today ring also shows on a picked cell, and other cells get a zero-width
    // transparent border.
    Column(
        modifier = modifier
            .clip(shape)
            .background(bg)
            .border(
                width = if (today) 1.5f.dp else 0.dp,
                color = if (today) accent else Color.Transparent,
                shape = shape,
            )
            .clickable(onClick = onClick)
            .padding(vertical = 5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The "holiday" kind uses backColor, and any other non-null kind uses liveColor.
        val textCol = when {
            day?.kind == "holiday" -> StaffInk.backColor()
            isHoliday -> StaffInk.liveColor()
            else -> MaterialTheme.colorScheme.onSurface
        }
        Text(
            mainDay,
            color = textCol,
            fontSize = 14.sp,
            fontWeight = if (today) FontWeight.Bold else FontWeight.Normal,
        )
        if (subDay != null) {
            Text(subDay, color = StaffInk.liveColor(), fontSize = 9.sp)
        }
        Spacer(Modifier.height(2.dp))
        // A weekly day marked off gets no dot; after the kind check, day is smart-cast to
        // non-null.
        val dot: Color? = if (day?.kind == "weekly" && day.isOff) null else dotOf(day)
        Box(
            modifier = Modifier
                .size(4.dp)
                .clip(CircleShape)
                .background(dot ?: Color.Transparent),
        )
    }
}
