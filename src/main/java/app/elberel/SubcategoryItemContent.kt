/*
 * Renders one subcategory chip of a lazy list by index. The chip is marked selected when its id
 * equals the selected item's id.
 */
package app.elberel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.models.SubcategoryItem

class SubcategoryItemContent(
    private val subcategories: List<SubcategoryItem>,
    private val selectedItem: SubcategoryItem?,
    private val onClick: (SubcategoryItem) -> Unit
) {

    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        val subcategory = subcategories[index]
        // Matching is by id, so a different object with the selected item's id still counts as
        // selected.
        val isSelected = selectedItem?.id == subcategory.id
        // Remembered per callback and subcategory, so the handler is rebuilt only when either one
        // changes.
        val clickHandler = remember(onClick, subcategory) {
            SubcategoryClickAction(onClick, subcategory)
        }
        SubCategoryChip(
            subcategory = subcategory,
            isSelected = isSelected,
            onClick = clickHandler
        )
    }
}
