/*
 * Adapts an index-and-item key function into an index-only lookup over items.
 */
package app.chat.ui

class IndexedItemKeyMapper(
    private val mapper: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = mapper(index, items[index])

}
