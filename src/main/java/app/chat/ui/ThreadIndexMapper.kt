package app.chat.ui

// Maps a lazy-list index to the transform's result for the item at that index.
class ThreadIndexMapper<T>(
    private val transform: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException unless index lies in 0 until items.size.
        val scoped = items[index]
        return transform(scoped)
    }
}
