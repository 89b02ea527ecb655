/*
 * Looks up the item at an index and returns what transform makes of it.
 */
package app.chat.ui

class IndexedMapperAlt(private val transform: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    public override operator fun invoke(index: Int): Any? {
        return transform.invoke(items.get(index))
    }
}
