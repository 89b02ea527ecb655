package app.audio.ui

// Content type of an item: reads the item at the index, the type itself is always null.
class ItemIndexFunction(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws IndexOutOfBoundsException for an index outside the list.
        items[index]
        return null
    }
}
