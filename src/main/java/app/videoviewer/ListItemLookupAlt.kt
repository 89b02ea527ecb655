/*
 * Same mapping as ListItemLookup: applies function to list[index], and an index outside the list
 * throws.
 */
package app.videoviewer

class ListItemLookupAlt(
    private val function: (Any?) -> Any?,
    private val list: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = list[index]
        return function(item)
    }
}
