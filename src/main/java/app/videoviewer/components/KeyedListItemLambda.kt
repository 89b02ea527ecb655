/*
 * Invoking with an index applies block to that item of items.
 */
package app.videoviewer.components

class KeyedListItemLambda(
    private val block: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return block(items[index])
    }
}
