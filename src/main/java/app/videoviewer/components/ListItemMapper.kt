package app.videoviewer.components

/**
 * Maps a list index to [transform] applied to the item at that index.
 */
class ListItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * key is a list index. Outside 0 until size, IndexOutOfBoundsException is thrown. Null
     * elements still reach transform.
     */
    fun getItem(key: Int): Any? {
        val rawItem = items[key]
        return transform(rawItem)
    }

    override fun invoke(key: Int): Any? = getItem(key)
}
