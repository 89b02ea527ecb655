/*
 * Holds staff-home composables, most with empty bodies. Two of them draw a row of an IconBadge, a
 * 12dp gap and a column with a heading over a softer subtitle. renderEmptyContent pairs a check
 * icon in the accent color with a caught-up message. renderPaymentContent pairs a receipt icon in
 * the late color with a payment-proofs heading and ends in a right arrow.
 */
package staff.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun renderSectionContent() {
}

@Composable
internal fun renderTrailingContent() {
}

@Composable
internal fun renderEmptyContent() {
    // Centering vertically keeps the badge level with the middle of the two-line text column.
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconBadge(Icons.Outlined.CheckCircle, StaffInk.accentColor())
        Spacer(modifier = Modifier.width(12.dp))
        // With no weight, this column is only as wide as its longer line.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = "You are all caught up",
                color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "No class coming and no paper to check.",
                color = StaffInk.softColor(), fontSize = 13.sp,
            )
        }
    }
}

@Composable
internal fun renderSubtitleContent() {
}

@Composable
internal fun renderCaughtUpContent() {
}

@Composable
internal fun renderPaymentContent() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconBadge(Icons.Outlined.Receipt, StaffInk.lateColor())
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives this column all the width left after the badge, gap and arrow, so the
        // arrow stays at the row's end and long text wraps instead of pushing it out.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = "Payment proofs",
                color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
            Text(
                text = "What students sent for review",
                color = StaffInk.softColor(), fontSize = 12.sp,
            )
        }
        // A null contentDescription makes screen readers skip the arrow; the heading already names
        // the row.
        Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = StaffInk.faintColor())
    }
}

@Composable
internal fun renderClosingContent() {
}
