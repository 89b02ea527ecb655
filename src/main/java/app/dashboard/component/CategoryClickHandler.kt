/*
 * Category click action: does nothing when the id is null, else sends the name (or "Category")
 * and the id to onClick.
 */
package app.dashboard.component

import com.selvario.models.CategoryData

internal class CategoryClickHandler(
    private val data: CategoryData,
    private val onClick: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val slug = data.id ?: return
        onClick(data.name ?: "Category", slug)
    }
}
