/*
 * Looks up items by index, then applies mapper; out-of-range indices throw.
 */
package app.comments

class IndexedKeyMapper(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = mapper(items[index])
}
