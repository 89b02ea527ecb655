/*
 * Turns an item key function into a lookup by list index.
 */
package app.chat.ui

class ItemKeyMapper(
    private val keyOf: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = keyOf(items[index])

}
