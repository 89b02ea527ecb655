/*
 * Returns transform(items[index]); indices outside the list throw.
 */
package app.chat.ui

class IndexedListMapperCopy(
    private val transform: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = transform(items[index])
}
