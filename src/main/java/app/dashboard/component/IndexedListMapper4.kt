/*
 * A non-Number argument fails the cast, and an out-of-range index throws.
 */
package app.dashboard.component

class IndexedListMapper4(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = transform(items[(p1 as Number).toInt()])
}
