/*
 * Looks up an item by numeric position and passes it through the mapper; e.g. 3L reads items[3].
 */
package app.dashboard.component

class IndexedItemMapper3(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return mapper(items[(p1 as Number).toInt()])
    }
}
