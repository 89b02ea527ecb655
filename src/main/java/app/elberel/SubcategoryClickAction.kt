/*
 * Binds one SubcategoryItem to a click callback, so it can be handed on as a no-argument handler.
 */
package app.elberel

import com.selvario.models.SubcategoryItem

internal class SubcategoryClickAction(
    private val onClick: (SubcategoryItem) -> Unit,
    private val item: SubcategoryItem
) : Function0<Unit> {
    override fun invoke() {
        onClick(item)
    }
}
