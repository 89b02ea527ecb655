/*
 * Renders one expense claim as a tappable card. It has a header row with title, subtitle and
 * amount, an optional note, and a status row with a chip, a bill marker and a chevron. A rejection
 * reason appears only for rejected claims. The staffView flag switches the header between claimant
 * and category. The viewer's uid goes only to the ClaimValidator subtitle helpers, which also
 * format the amount and status label.
 */
package app.accounts.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.accounts.AccClaimRow
import com.selvario.accounts.ClaimValidator
import staff.ui.StaffInk
import staff.ui.getTabularTextStyle
import staff.ui.initial
import staff.ui.staffChip

/**
 * The whole card is the Surface's click target, so a tap anywhere calls onClick.
 */
@Composable
internal fun ClaimRowCard(
    row: AccClaimRow,
    uid: String,
    staffView: Boolean,
    onClick: () -> Unit,
) = Surface(onClick = onClick) {
    Column {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (staffView) {
                // Claimant's initial avatar, shown only in the staff view.
                initial(row.staffName.ifBlank { "?" }, 38.dp)
                Spacer(modifier = Modifier.width(12.dp))
            }
            // weight(1f) gives this column the width left over after the amount, so long titles
            // ellipsize on one line while the amount keeps its full width.
            Column(modifier = Modifier.weight(1f)) {
                // ifBlank means the title is never blank. A claim with no staffName shows
                // "Someone" in staff view, and one with no category shows "Expense" otherwise.
                Text(
                    text = if (staffView) row.staffName.ifBlank { "Someone" }
                    else row.category.ifBlank { "Expense" },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // In staff view the helper gets the whole row. Otherwise it gets only createdAt
                // and createdBy. In both cases the viewer's uid is passed so the subtitle can
                // depend on who is looking.
                Text(
                    text = if (staffView) ClaimValidator.staffSubtitle(row, uid)
                    else ClaimValidator.claimSubtitle(row.createdAt, row.createdBy, uid),
                    color = StaffInk.muted,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            // The explicit color, size and weight take precedence over the matching fields of the
            // style from getTabularTextStyle. There is no overflow setting, so a long amount is
            // clipped rather than ellipsized.
            Text(
                text = ClaimValidator.formatAmount(row.amount, row.currency),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = getTabularTextStyle(),
            )
        }
        // The note is shown only when it has non-whitespace text, capped at two lines.
        if (row.note.isNotBlank()) {
            Text(
                text = row.note,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = 8.dp),
        ) {
            // Status chip pairs a label with a tint.
            staffChip(
                text = ClaimValidator.statusLabel(row.status),
                tint = accStateTint(row.status),
            )
            // The label is the same for any positive count, so three bills also read " bill
            // attached". The leading space separates the text from the icon.
            if (row.billCount > 0) {
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                    imageVector = Icons.Outlined.Image,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = StaffInk.faint,
                )
                Text(
                    text = " bill attached",
                    color = StaffInk.faint,
                    fontSize = 12.sp,
                )
            }
            // This weighted spacer takes the remaining width and pushes the chevron to the row's
            // end.
            Spacer(modifier = Modifier.weight(1f))
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = StaffInk.faint,
            )
        }
        // The status must equal "rejected" exactly, case-sensitive. A rejected claim with a blank
        // reason shows no line.
        if (row.status == "rejected" && row.rejectionReason.isNotBlank()) {
            Text(
                text = "Why: ${row.rejectionReason}",
                color = StaffInk.danger,
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
}
