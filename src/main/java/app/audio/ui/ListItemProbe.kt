package app.audio.ui

/**
 * Always returns null for an in-range index; an out-of-range index throws from the list read.
 */
class ListItemProbe(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Touches the item at the index; no content type is given for it.
    fun readItem(index: Int): Any? {
        val i = index
        items[i]
        return null
    }

    override fun invoke(index: Int) = readItem(index)
}
