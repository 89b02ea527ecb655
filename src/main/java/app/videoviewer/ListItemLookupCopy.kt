/*
 * Looks up the element at an index and returns it passed through transform.
 */
package app.videoviewer

class ListItemLookupCopy(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = transform(items[p1])
}
