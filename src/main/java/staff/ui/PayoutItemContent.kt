/*
 * Draws one payout as a Compose column. A header row holds a bold date line and a one-line muted
 * meta line on the left, with the amount on the right. An optional breakdown line follows.
 * Currency, compact and decimals are passed unchanged to the StaffDates helpers that build each
 * text.
 */
package staff.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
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
import com.selvario.staff.StaffPayout

class PayoutItemContent(
    private val payout: StaffPayout,
    private val currency: String,
    private val compact: Boolean,
    private val decimals: Int
) {
    @Composable
    fun renderPayout() {
        // A null from StaffDates.a on payout.c() ends the chain, so the date line shows an empty
        // string.
        val dateIso = StaffDates.a(payout.c())?.let { StaffDates.b(StaffDates.a(it, decimals)) } ?: ""
        // Null parts are dropped before joining, so a missing d() or b() leaves no stray
        // separator.
        val meta = listOf(
            StaffDates.a(payout.e(), "sale"),
            payout.d()?.replace('_', ' '),
            payout.b()
        ).filterNotNull().joinToString(" · ")

        Column {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 lets this column take only the width left after the amount, so long
                // meta text ellipsizes and does not push the amount aside.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = dateIso,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W800
                    )
                    Text(
                        text = meta,
                        color = StaffColors.mutedText,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                Text(
                    text = StaffDates.a(payout.j(), currency, compact),
                    color = StaffColors.amount,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.W900,
                    style = amountTextStyle()
                )
            }

            // Exact comparison with 0.0. For example, g=0, h=2.5 and i=0 gives "Share … · tax held
            // …": the share always comes first and zero adjustments are left out.
            if (payout.g() != 0.0 || payout.h() != 0.0 || payout.i() != 0.0) {
                val breakdown = listOf(
                    "Share ${StaffDates.a(payout.f(), currency, compact)}",
                    payout.g().takeIf { it != 0.0 }?.let { "tax added ${StaffDates.a(it, currency, compact)}" },
                    payout.h().takeIf { it != 0.0 }?.let { "tax held ${StaffDates.a(it, currency, compact)}" },
                    payout.i().takeIf { it != 0.0 }?.let { "charges ${StaffDates.a(it, currency, compact)}" }
                ).filterNotNull().joinToString(" · ")

                Text(
                    text = breakdown,
                    modifier = Modifier.padding(top = 8.dp),
                    color = StaffColors.mutedText,
                    fontSize = 12.sp,
                    style = amountTextStyle()
                )
            }
        }
    }
}
