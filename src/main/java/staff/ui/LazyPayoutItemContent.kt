/*
 * Draws the payout at a lazy-list index inside a StaffCard with 14 dp padding, handing
 * PayoutItemContent the same currency, compact and decimals settings for every row.
 */
package staff.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.staff.StaffPayout
import androidx.compose.ui.unit.dp

class LazyPayoutItemContent(
    private val items: List<StaffPayout>,
    private val currency: String,
    private val compact: Boolean,
    private val decimals: Int
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        StaffCard(padding = 14.dp) { PayoutItemContent(items[index], currency, compact, decimals).renderPayout() }
    }
}
