package app.coursedetails.components

/**
 * Looks up the list item at an index and passes it to the transform.
 */
internal class ListItemGetter(
    private val listItemTransform: (Any) -> Any?,
    private val list: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Out-of-range indexes throw IndexOutOfBoundsException, and the transform is then never
        // called.
        return listItemTransform(list[index])
    }
}
