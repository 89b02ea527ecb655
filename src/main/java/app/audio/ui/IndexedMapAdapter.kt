/*
 * Binds a nullable list to an index-and-item transform, giving a function of index.
 */
package app.audio.ui

class IndexedMapAdapter(
    private val transform: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = transform(index, items[index])
}
