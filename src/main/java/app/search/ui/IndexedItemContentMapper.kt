/*
 * Maps an index to transform(items[index]), so it can be passed wherever an (Int) -> Any? is
 * expected.
 */
package app.search.ui

internal class IndexedItemContentMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    fun mapItemContent(i: Int): Any? = transform(items[i])

    override fun invoke(p1: Int): Any? = mapItemContent(p1)
}
