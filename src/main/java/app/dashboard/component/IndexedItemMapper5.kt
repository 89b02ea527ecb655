/*
 * Resolves a numeric position to its list item, then returns the mapper's output for it; null
 * items reach the mapper.
 */
package app.dashboard.component

class IndexedItemMapper5(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return mapper(items[(p1 as Number).toInt()])
    }
}
