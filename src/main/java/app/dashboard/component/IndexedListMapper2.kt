/*
 * Uses the numeric argument as an index into items, e.g. 2.0 picks items[2].
 */
package app.dashboard.component

class IndexedListMapper2(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = transform(items[(p1 as Number).toInt()])
}
