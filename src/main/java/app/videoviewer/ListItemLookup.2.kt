/*
 * Maps an index to transform applied to that list element; bad indices throw.
 */
package app.videoviewer

class ListItemLookup(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = transform(items[p1])
}
