/*
 * Indexes into the item list with the numeric argument and maps the selected element through the
 * supplied function.
 */
package app.dashboard.component

class IndexedItemMapper4(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return mapper(items[(p1 as Number).toInt()])
    }
}
