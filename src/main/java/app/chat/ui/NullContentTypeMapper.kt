/*
 * Reads the item at each index, then always reports a null content type.
 */
package app.chat.ui

class NullContentTypeMapper(private val items: List<Any?>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }

}
