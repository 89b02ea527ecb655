/*
 * Returns the mapper applied to items at the given numeric index, truncating any fraction.
 */
package app.dashboard.component

class IndexedItemMapper6(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return mapper(items[(p1 as Number).toInt()])
    }
}
