/*
 * Turns an index into transform(items[index]); an index outside items throws
 * IndexOutOfBoundsException.
 */
package app.videoviewer.components

internal class ListItemMapper<T>(private val transform: (T) -> Any?, private val items: List<T>) : Function1<Int, Any?> {
    fun itemAt(index: Int): Any? = transform(items[index])

    override operator fun invoke(p1: Int): Any? {
        return itemAt(p1)
    }
}
