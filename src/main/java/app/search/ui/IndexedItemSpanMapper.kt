/*
 * Gives each index the result of transform on items at that index, as an (Int) -> Any? function.
 */
package app.search.ui

internal class IndexedItemSpanMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    fun mapItemSpan(i: Int): Any? = transform(items[i])

    override fun invoke(p1: Int): Any? = mapItemSpan(p1)
}
