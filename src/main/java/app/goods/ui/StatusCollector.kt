/*
 * Receives connection status values from a flow and reports each one to the view model as a title
 * and detail pair.
 */
package app.goods.ui

import com.selvario.goods.GoodsViewModel
import connection.ConnectionStatus
import kotlinx.coroutines.flow.FlowCollector

internal class StatusCollector(private val viewModel: GoodsViewModel) : FlowCollector<ConnectionStatus> {
    override suspend fun emit(value: ConnectionStatus) {
        when (val s = value) {
            is ConnectionStatus.Problem -> viewModel.showConnectionStatus(s.title, s.detail)
            // Connected maps to the title "connected" with an empty detail; statuses that are
            // neither Problem nor Connected are ignored.
            ConnectionStatus.Connected -> viewModel.showConnectionStatus("connected", "")
            else -> Unit
        }
    }
}
