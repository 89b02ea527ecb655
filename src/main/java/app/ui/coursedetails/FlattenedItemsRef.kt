/*
 * Returns the view model's flattened item list for an id, with each item paired with a boolean
 * flag.
 */
package app.ui.coursedetails

import kotlin.Pair
import kotlin.collections.List

class FlattenedItemsRef(
    private val viewModel: AppColors
) : Function1<String, List<Pair<CorrectionRequest, Boolean>>> {
  override fun invoke(id: String): List<Pair<CorrectionRequest, Boolean>> = viewModel.getFlattenedItems(id)
}
