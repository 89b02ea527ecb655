/*
 * Holds a focus manager, view model and four callbacks, so open can be used as a one-argument
 * callback on a result item.
 */
package app.search.ui

import androidx.compose.ui.focus.FocusManager
import com.selvario.models.SearchResultItem

internal class OpenSearchRefAlt(
    private val focusManager: FocusManager,
    private val viewModel: SearchViewModel,
    private val onPick: (String, String) -> Unit,
    private val onEdit: (String, String) -> Unit,
    private val onAction: (String, String, String) -> Unit,
    private val onClear: (String, String) -> Unit,
) : (SearchResultItem) -> Unit {
    override fun invoke(item: SearchResultItem) {
        // Named arguments keep each value tied to its parameter even if open's parameters are
        // reordered.
        open(
            focusManager = focusManager,
            viewModel = viewModel,
            onPick = onPick,
            onEdit = onEdit,
            onAction = onAction,
            onClear = onClear,
            item = item,
        )
    }
}
