/*
 * Binds a list to an index-and-item transform, giving a function of index.
 */
package app.audio.ui

class IndexedItemMapper2(
    private val transform: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = transform(index, items[index])
}
