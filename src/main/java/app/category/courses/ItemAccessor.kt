/*
 * Reads the element at the index, so an out-of-range index throws, but it always returns null.
 */
package app.category.courses

class ItemAccessor(
    val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
