/*
 * Looks up the item at index and passes it to mapper. An index out of range throws before mapper
 * runs.
 */
package app.comments

/** A mapper that looks up by index before applying a transform. */
class IndexedMapperCopy(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? =
        mapper(items[index])
}
