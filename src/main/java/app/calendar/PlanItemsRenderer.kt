/*
 * Adds plan-change cards to a lazy list, one per PlanInfo, each reporting its plan when tapped.
 * Because it extends LazyListScope, it can only be called inside a lazy list's content block. The
 * items are not given keys, so the list tracks them by position, and inserting or removing a plan
 * shifts the items after it.
 */
package app.calendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.EventRepeat
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.hr.PlanInfo
import staff.ui.StaffInk
import staff.ui.staffCard

fun LazyListScope.PlanItemsRenderer(items: List<PlanInfo>, onPlanSelected: (String) -> Unit) {
    // One tappable card per plan; a tap reports the plan's id.
    items(items) { info ->
        staffCard(
            modifier = Modifier.fillMaxWidth(),
            elevation = 12.dp,
            onClick = { onPlanSelected(info.id) },
        ) {
            // The icon, the text column and the arrow share one row and are centred vertically.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Outlined.EventRepeat,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(20.dp),
                )
                Spacer(Modifier.width(10.dp))
                // A weight of 1 gives the text column all the width left over by the icons, which
                // keeps the arrow at the row's end.
                Column(Modifier.weight(1f)) {
                    // The heading is the same for every plan; only the title line below it
                    // differs.
                    Text("The plan changed", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                    // A long title is cut to one line with an ellipsis instead of wrapping.
                    Text(info.title, fontSize = 12.sp, color = StaffInk.softColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = StaffInk.faintColor)
            }
        }
    }
}
