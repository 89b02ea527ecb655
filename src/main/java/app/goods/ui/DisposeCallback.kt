package app.goods.ui

import X.K_2
import com.selvario.goods.GoodsViewModel

class DisposeCallback(
    private val viewModel: GoodsViewModel,
    private val value: String,
) : K_2 {
    /**
     * Hands the stored value to onDispose when this handle is disposed.
     */
    override fun dispose() {
        viewModel.onDispose(value)
    }
}
