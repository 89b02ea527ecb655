/*
 * Draws one subcategory chip of a lazy list, chosen by index. The chip is marked selected when its
 * id matches the selected item's id, and a remembered click passes the item to onSelect.
 */
package app.category.courses

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.models.SubcategoryItem

class SubcategoryItemContent(
    val items: List<SubcategoryItem>,
    val selected: SubcategoryItem?,
    val onSelect: (SubcategoryItem) -> Unit,
) {
    @Composable
    fun LazyItemScope.subcategoryItemContent(i: Int) {
        val sub = items[i]
        // With no selection, the left side is null. The chip then counts as selected only if its
        // own id is also null.
        val isSelected = (selected?.id == sub.id)
        val onClick = remember(onSelect, sub) { SubcategoryClickAction(onSelect, sub) }
        sub.showSubCategoryChip(
            isSelected = isSelected,
            onClick = onClick,
        )
    }
}
