package app.office.ui

/** Looks up the list item at an index and passes it to [transform]. */
class ListItemByIndex(
    private val transform: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when index is outside 0 until items.size.
        return transform(items[index])
    }
}
