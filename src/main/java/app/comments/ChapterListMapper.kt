/*
 * Converts a list position into transform's result for that element; List.get throws for positions
 * outside items.
 */
package app.comments

/** Lambda mapping an index to [transform] applied to items[index]. */
private class ChapterListMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
