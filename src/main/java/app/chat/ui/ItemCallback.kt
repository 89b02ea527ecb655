/*
 * Binds one fixed StarredItem to a callback and exposes the pair as a no-argument function that
 * hands that same item over on every call.
 */
package app.chat.ui

import com.selvario.chat.StarredItem

internal class ItemCallback(
    private val callback: (StarredItem) -> Unit,
    private val item: StarredItem,
) : () -> Unit {
    override fun invoke() {
        invokeWithItem()
    }

    fun invokeWithItem() {
        callback(item)
    }
}
