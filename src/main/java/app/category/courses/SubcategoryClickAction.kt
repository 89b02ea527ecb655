/*
 * No-argument click callback that hands its stored subcategory item to onClick when invoked.
 */
package app.category.courses

import com.selvario.models.SubcategoryItem

class SubcategoryClickAction(
    val onClick: (SubcategoryItem) -> Unit,
    val item: SubcategoryItem,
) : () -> Unit {
    override fun invoke() {
        onClick(item)
    }
}
