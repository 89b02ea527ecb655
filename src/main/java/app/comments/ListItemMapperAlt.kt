/*
 * Returns transform applied to the element at the given index; out-of-range indexes throw from
 * List.get.
 */
package app.comments

/** Lambda mapping an index to [transform] applied to items[index]. */
private class ListItemMapperAlt(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
