/*
 * Suspends on the view model's address lookup for the text and input, then clears the loading flag
 * and either signals failure or fills the draft state with the result.
 */
package app.goods.ui

import androidx.compose.runtime.MutableState
import com.selvario.goods.AddressInput
import com.selvario.goods.GoodsViewModel
import kotlinx.coroutines.CoroutineScope

internal class SubmitAddressCoroutine(private val viewModel: GoodsViewModel, private val text: String, private val input: AddressInput, private val onFailure: () -> Unit, private val loading: MutableState<Boolean>, private val draft: MutableState<String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val s = viewModel.lookupAddress(text, input)
        // Loading is cleared before the branch, so it resets on both a null and a found result.
        setFlag(loading, false)
        // A null lookup calls onFailure and leaves the draft unchanged.
        if (s == null) {
            onFailure()
        } else {
            setDraftText(draft, s)
        }
    }
}
