/*
 * Draws one horizontal row for a StaffTestWaiting: a tinted hourglass tile, a two-line text
 * column, an optional late chip and a trailing arrow icon. The count from d() drives both the tile
 * tint and whether the chip appears, so the two always agree. The second text line is built from
 * StaffDates helpers, with now supplied by the caller rather than read here. Every value comes
 * from the constructor, so a new instance is needed whenever the entry or now changes.
 */
package staff.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.HourglassEmpty
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.staff.StaffDates
import com.selvario.staff.StaffTestWaiting

internal class WaitingRowContent(
    private val waiting: StaffTestWaiting,
    private val now: Long,
) {
    @Composable
    fun renderWaitingContent() {
        Row(verticalAlignment = Alignment.CenterVertically) {
                // Any positive d() picks the late colour; zero or a negative value falls back to
                // the theme primary.
                val tint = if (waiting.d() > 0) Ink.lateColor() else MaterialTheme.colorScheme.primary
                iconTile(Icons.Outlined.HourglassEmpty, tint, 44.dp)
                Spacer(Modifier.width(12.dp))
                // Weight 1f gives the column all width left after the tile, chip and arrow, so
                // those keep their size and long titles ellipsize after two lines.
                Column(Modifier.weight(1f)) {
                    Text(
                        waiting.b(),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    // Joins the formatted c() value with the elapsed text from e() to now, giving
                    // "<formatted> waiting · oldest <since>".
                    Text(
                        "${StaffDates.format(waiting.c(), "paper")} waiting · " +
                            "oldest ${StaffDates.since(waiting.e(), now)}",
                        color = Ink.softColor(),
                        fontSize = 12.sp,
                    )
                }
                // For example d() = 3 adds a chip reading "3 late", while d() = 0 adds none.
                if (waiting.d() > 0) statusChip("${waiting.d()} late", Ink.lateColor())
                // A null contentDescription marks the arrow as decorative, so accessibility
                // services skip it.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = Ink.faintColor(),
                    modifier = Modifier.size(20.dp),
                )
            }
    }
}
