/*
 * When Compose disposes the effect, passes the stored string to the view model's onDispose.
 */
package app.goods.ui

import androidx.compose.runtime.DisposableEffectResult
import com.selvario.goods.GoodsViewModel

class DisposeCallback(
    private val viewModel: GoodsViewModel,
    private val value: String,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.onDispose(value)
    }
}
