/*
 * Builds the composable body for each payment row in a lazy list, looking the payment up by list
 * index and drawing it inside a clickable StaffCard. The row places a receipt icon, a weighted
 * text column and a trailing arrow. The payments list, the click callback and the reference time
 * are all fixed at construction, so every row's relative "sent" time is measured against the same
 * now value.
 */
package staff.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.staff.StaffDates
import com.selvario.staff.StaffPayment

/** One payment row: student name, detail and sent time; tapping it hands the payment to onOpenPayment. */
internal class PaymentItemContent(
  private val payments: List<StaffPayment>,
  private val onOpenPayment: (StaffPayment) -> Unit,
  private val now: Long,
) {
  /**
   * The index comes from the lazy list and must fall within payments, or the list lookup throws.
   */
  val content @Composable get() = @Composable { scope: LazyItemScope, index: Int ->
    val payment = payments[index]
    StaffCard(onClick = { onOpenPayment(payment) }, elevation = 12.dp) {
      Row(
        verticalAlignment = Alignment.CenterVertically,
      ) {
        IconPatch(
          Icons.Outlined.Receipt,
          StaffInk.late,
          size = 44.dp,
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column whatever width the icon, spacer and arrow leave, so
        // long text is cut with an ellipsis instead of pushing the arrow off the row.
        Column(Modifier.weight(1f)) {
          Text(
            payment.studentName ?: "A student",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
          )
          Text(
            "${payment.detail ?: ""} \u00b7 sent ${StaffDates.relativeTime(payment.sentAt, now)}",
            color = StaffInk.soft,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
          )
        }
        Icon(
          Icons.AutoMirrored.Filled.KeyboardArrowRight,
          contentDescription = null,
          tint = StaffInk.faint,
        )
      }
    }
  }
}
