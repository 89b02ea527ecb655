/*
 * Adapts an (index, item) function to an index-only lambda that reads list[i].
 */
package app.audio.ui

class IndexedItemMapper(
    private val function: (Int, Any?) -> Any?,
    private val list: List<Any?>,
) : (Int) -> Any? {
    fun mapItem(i: Int): Any? = function(i, list[i])
    override fun invoke(i: Int): Any? = mapItem(i)
}
