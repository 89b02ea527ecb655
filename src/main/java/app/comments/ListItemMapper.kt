/*
 * Maps an index to transform(items[index]); an index outside items makes List.get throw before
 * transform runs.
 */
package app.comments

/** Lambda mapping an index to [transform] applied to items[index]. */
private class ListItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
