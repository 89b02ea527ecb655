/*
 * Category click action: does nothing when c() is null, else sends a() (or "Category") and c() to
 * onClick.
 */
package app.dashboard.component

import com.selvario.models.CategoryData

internal class CategoryClickHandler(
    private val data: CategoryData,
    private val onClick: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val slug = data.c() ?: return
        onClick(data.a() ?: "Category", slug)
    }
}
