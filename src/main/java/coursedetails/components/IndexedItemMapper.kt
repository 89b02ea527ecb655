/*
 * Maps an index to mapper(items[index]); an out-of-range index throws.
 */
package coursedetails.components

internal class IndexedItemMapper(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
