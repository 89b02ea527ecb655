/*
 * Treats the argument as a list index and returns the mapper's result for the item at that
 * position.
 */
package app.dashboard.component

class IndexedItemMapper(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Fractional numbers truncate toward zero, so 2.7 selects items[2]; a non-Number argument
        // throws ClassCastException.
        return mapper(items[(p1 as Number).toInt()])
    }
}
