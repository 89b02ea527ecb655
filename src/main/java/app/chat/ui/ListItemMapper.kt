/*
 * Returns the transform applied to the item at a list index.
 */
package app.chat.ui

class ListItemMapper(
    val transform: Function1<Any?, Any?>,
    val items: List<out Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return transform.invoke(items.get(index))
    }
}
