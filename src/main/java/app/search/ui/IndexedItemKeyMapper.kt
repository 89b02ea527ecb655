/*
 * Maps an index to a key by applying transform to the list element there.
 */
package app.search.ui

internal class IndexedItemKeyMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    fun mapItemKey(i: Int): Any? = transform(items[i])

    override fun invoke(p1: Int): Any? = mapItemKey(p1)
}
