/*
 * Maps an index to transform(items[index]). An index outside items throws.
 */
package app.chat.ui

class IndexedListMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = transform(items[index])
}
