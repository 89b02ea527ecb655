/*
 * Turns an index into f applied to the list item there.
 */
package staff.ui

class ListItemMapper(
    private val f: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override operator fun invoke(p1: Int): Any? {
        return f.invoke(items.get(p1))
    }
}
