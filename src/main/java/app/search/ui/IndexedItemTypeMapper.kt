/*
 * Resolves an index to transform(items[index]); an index outside the list throws rather than
 * yielding a value.
 */
package app.search.ui

internal class IndexedItemTypeMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    fun mapItemType(i: Int): Any? = transform(items[i])

    override fun invoke(p1: Int): Any? = mapItemType(p1)
}
