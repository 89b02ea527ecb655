/*
 * Looks up items by index and returns transform's result; bad indices throw.
 */
package app.search.ui

internal class IndexedListMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    operator fun get(index: Int): Any? = transform(items[index])

    override fun invoke(index: Int): Any? = get(index)
}
