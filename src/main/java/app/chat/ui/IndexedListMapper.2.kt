/*
 * Maps an index to transform applied to that list item.
 */
package app.chat.ui

class IndexedListMapper(
    private val transform: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = transform(items[index])
}
