/*
 * Applies function to the list element at the given index; an index outside the list throws
 * IndexOutOfBoundsException.
 */
package app.videoviewer

class ListItemLookup(
    private val function: (Any?) -> Any?,
    private val list: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = list[index]
        return function(item)
    }
}
