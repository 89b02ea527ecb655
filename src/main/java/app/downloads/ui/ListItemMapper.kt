package app.downloads.ui

// Applies the transform to the item at the given index.
class ListItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = getItem(i)

    /**
     * An index outside 0 until items.size throws before transform runs.
     */
    fun getItem(i: Int): Any? {
        return transform(items[i])
    }
}
