/*
 * Applies the held transform to the item at a given index.
 */
package app.learn.ui

data class IndexedItemLookup(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> kotlin.Any? {
    override fun invoke(index: Int): Any? = transform(items[index])
}
