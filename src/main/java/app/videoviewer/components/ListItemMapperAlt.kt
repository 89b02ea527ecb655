/*
 * Maps a list index to transform applied to that item, so index 2 yields transform(items[2]).
 */
package app.videoviewer.components

class ListItemMapperAlt(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    fun getItem(key: Int): Any? {
        val rawItem = items[key]
        return transform(rawItem)
    }

    override fun invoke(key: Int): Any? = getItem(key)
}
