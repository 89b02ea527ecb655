/*
 * Applies transform to the item at index. An index out of range throws.
 */
package app.videoviewer

class ListItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) {
    fun getItem(index: Int): Any? {
        return transform(items[index])
    }
}
