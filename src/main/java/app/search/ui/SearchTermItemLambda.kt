/*
 * Shows each recent search term in a lazy list: the element at the index is cast to String and
 * drawn by RecentSearchRow.
 */
package app.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SearchTermItemLambda(
    private val terms: List<Any?>,
    private val onTermSelect: SearchViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    fun renderTermItem(scope: LazyItemScope, index: Int) {
        val term = terms[index] as String
        // Remembered per view model and term, so recompositions reuse the same action.
        val function = remember(onTermSelect, term) { RecentTermSelectAction(onTermSelect, term) }
        RecentSearchRow(term, function)
    }

    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int): Unit = renderTermItem(p1, p2)
}
