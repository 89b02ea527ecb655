/*
 * Turns a category tap into a name-and-id callback, skipping items with a null id and passing
 * "Category" when the name is null.
 */
package app.dashboard.component

import com.selvario.models.CategoryData

internal class CategoryTapAction(
    private val data: CategoryData,
    private val onClick: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val id = data.id
        if (id != null) {
            onClick(data.name ?: "Category", id)
        }
    }
}
