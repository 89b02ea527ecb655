/*
 * Casts the argument to Number, indexes items with it, and transforms that element.
 */
package app.dashboard.component

class IndexedListMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = transform(items[(p1 as Number).toInt()])
}
