package app.coursedetails.components

/**
 * Looks up the list item at an index and passes it to the transform.
 */
internal class ListItemLookup(
    private val listItemTransform: (Any) -> Any?,
    private val list: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside 0 until list.size throws before the transform runs.
        return listItemTransform(list[index])
    }
}
