/*
 * Renders one row of a lazy call list. It looks up the call at the row index, draws it as a
 * history row, then draws a divider inset from the start edge.
 */
package app.calls.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import com.selvario.calls.CallView
import staff.ui.StaffInk

class CallItemContent(private val calls: List<CallView>, private val flaggedOnly: Boolean, private val flaggedHighlight: Boolean, private val plainHighlight: Boolean, private val rowStyle: Int, private val nowMillis: Long, private val onOpenCall: (CallView) -> Unit, private val onCallAction: (CallView) -> Unit) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(p1: LazyItemScope, p2: Int) {
        // The index must lie within calls, or the lookup throws.
        val call = calls[p2]
        // A flagged call gets flaggedHighlight only outside flagged-only mode, so in a
        // flagged-only list every row uses plainHighlight. Both callbacks capture this row's call.
        CallHistoryRow(call = call, flaggedOnly = flaggedOnly, highlight = if (!call.isFlagged || flaggedOnly) plainHighlight else flaggedHighlight, rowStyle = rowStyle, nowMillis = nowMillis, onOpenCall = { onOpenCall(call) }, onAction = { onCallAction(call) })
        HorizontalDivider(Modifier.padding(start = 56.dp), color = StaffInk.hairlineColor())
    }
}
