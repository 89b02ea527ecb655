/*
 * Draws one lazy-list row: fetches the shipment at the row index and renders it with
 * showGoodsForm, passing the shared label and both callbacks unchanged.
 */
package app.goods.ui

import androidx.compose.runtime.Composable
import com.selvario.goods.Shipment
import androidx.compose.foundation.lazy.LazyItemScope

class ShipmentItemLambdaA(private val shipments: List<Shipment>, private val label: String, private val onSelected: (Shipment) -> Unit, private val onAction: (Shipment) -> Unit) {
    @Composable
    fun drawItem(scope: LazyItemScope, index: Int) {
        val shipment = shipments[index]
        showGoodsForm(shipment, label, onSelected, onAction)
    }
}
