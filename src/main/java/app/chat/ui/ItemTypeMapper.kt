/*
 * Turns an item type function into a lookup by list index.
 */
package app.chat.ui

class ItemTypeMapper(
    private val typeOf: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = typeOf(items[index])

}
