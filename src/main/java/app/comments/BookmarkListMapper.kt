/*
 * Looks up items[index] and hands it to transform, returning its result; out-of-range indexes
 * throw.
 */
package app.comments

/** Lambda mapping an index to [transform] applied to items[index]. */
private class BookmarkListMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
