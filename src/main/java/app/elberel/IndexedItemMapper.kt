/*
 * Passes both the index and the item at it to transform; a bad index throws.
 */
package app.elberel

class IndexedItemMapper(
    private val transform: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = transform(i, items[i])
}
