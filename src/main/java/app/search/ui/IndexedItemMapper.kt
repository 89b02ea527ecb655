package app.search.ui

// Applies the transform to the list element at the given index.
internal class IndexedItemMapper(private val transform: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * A row outside items throws IndexOutOfBoundsException from the list.
     */
    fun mapItem(row: Int): Any? = transform(items[row])

    override fun invoke(index: Int): Any? = mapItem(index)
}
