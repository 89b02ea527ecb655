package app.payroll.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.payroll.PayAdvance

// Item content of the advances list: one advance card per index.
class PayAdvanceItemContent(
    private val advances: List<PayAdvance>,
    private val slipId: String?
) {
    @Composable
    fun LazyItemScope.content(index: Int) {
        // The index must fall within advances, and every card receives the same slipId.
        advanceCard(advances[index], slipId)
    }
}
