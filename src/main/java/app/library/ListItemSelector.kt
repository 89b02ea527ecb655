/*
 * Returns transform applied to the element found at the given index in items.
 */
package app.library

class ListItemSelector(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = transform(items[index])
}
