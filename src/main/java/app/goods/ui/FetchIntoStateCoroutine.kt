/*
 * Suspends on the view model's fetchText for the given text, then writes the returned string into
 * the target state through setText once the call returns.
 */
package app.goods.ui

import androidx.compose.runtime.MutableState
import com.selvario.goods.GoodsViewModel
import kotlinx.coroutines.CoroutineScope

internal class FetchIntoStateCoroutine(private val viewModel: GoodsViewModel, private val text: String, private val target: MutableState<String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = viewModel.fetchText(text)
        setText(target, result)
    }
}
