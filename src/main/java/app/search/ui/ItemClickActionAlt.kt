/*
 * Binds one result item to a click handler, giving a no-argument callback.
 */
package app.search.ui

import com.selvario.models.SearchResultItem

internal class ItemClickActionAlt(
    private val onClick: (SearchResultItem) -> Unit,
    private val item: SearchResultItem,
) : () -> Unit {
    override fun invoke() {
        onClick(item)
    }
}
