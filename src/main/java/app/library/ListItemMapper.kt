/*
 * Maps an index to a non-null transform result for the element at that index.
 */
package app.library

class ListItemMapper(
    private val transform: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = transform(items[index])
}
