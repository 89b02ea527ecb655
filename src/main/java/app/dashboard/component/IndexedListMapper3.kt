/*
 * Casts the argument to Number and transforms the element of items at that index.
 */
package app.dashboard.component

class IndexedListMapper3(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = transform(items[(p1 as Number).toInt()])
}
