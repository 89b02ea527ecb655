/*
 * Turns a list into an index-to-item function, passing each looked-up item through transform
 * before returning it.
 */
package app.calendar

class IndexedItemLookup(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    fun getItem(index: Int): Any? {
        return transform(items[index])
    }

    override fun invoke(index: Int): Any? {
        return index.let { position -> this.getItem(position) }
    }
}
