/*
 * Looks up items at the given numeric index and returns the transformed value.
 */
package app.accounts.ui

internal class IndexedTransform2(
    private val transform: (Any?) -> Any?,
    private val items: List<Any>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return transform(items.get((p1 as Number).toInt()))
    }
}
