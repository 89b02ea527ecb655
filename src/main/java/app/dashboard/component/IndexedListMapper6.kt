/*
 * Uses the numeric argument as an index into items, e.g. 0 transforms items[0].
 */
package app.dashboard.component

class IndexedListMapper6(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = transform(items[(p1 as Number).toInt()])
}
