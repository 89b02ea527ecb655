/*
 * Asks the view model for a reply built from both strings and stores the result in the target
 * state.
 */
package app.goods.ui

import androidx.compose.runtime.MutableState
import com.selvario.goods.GoodsViewModel
import kotlinx.coroutines.CoroutineScope

internal class ReportMessageCoroutine(private val viewModel: GoodsViewModel, private val first: String, private val second: String, private val target: MutableState<String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null reply falls back to the fixed office-contact message, so the target always gets
        // text.
        val s = viewModel.fetchReply(first, second) ?: "We told the office. They will contact you."
        setText(target, s)
    }
}
