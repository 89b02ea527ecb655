/*
 * Maps an index to transform applied to that list element; an out-of-range index throws
 * IndexOutOfBoundsException.
 */
package app.videoviewer

class IndexedItemFunctionAlt(
    private val transform: (kotlin.Any?) -> kotlin.Any?,
    private val items: kotlin.collections.List<kotlin.Any?>
) : (kotlin.Int) -> kotlin.Any? {
    override fun invoke(p1: Int) = this.getItem(p1)

    fun getItem(index: Int): Any? = transform(items[index])
}
