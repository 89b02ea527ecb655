/*
 * Converts a numeric argument to an Int index, fetches that item and returns whatever the mapper
 * produces.
 */
package app.dashboard.component

class IndexedItemMapper2(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // An index outside 0 until items.size throws IndexOutOfBoundsException instead of
        // returning null.
        return mapper(items[(p1 as Number).toInt()])
    }
}
