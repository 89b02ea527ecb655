/*
 * Maps a list position to mapper applied to that element.
 */
package app.calls.ui

class IndexedItemTransform(private val mapper: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override operator fun invoke(p1: Int): Any? {
        return mapper(items[p1])
    }
}
