/*
 * Serves items by index: invoke reads the list at that position and returns transform applied to
 * it.
 */
package app.calendar

class IndexedItemMapper(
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
