/*
 * Gives index-based access to mapper(items[index]); invalid indices throw.
 */
package coursedetails.components

internal class IndexedItemMapperAlt(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
