/*
 * Looks up the item at an index and returns it passed through transform.
 */
package app.chat.ui

class IndexedItemKey(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, as List.get does.
     */
    override fun invoke(index: Int): Any? = transform(items[index])
}
