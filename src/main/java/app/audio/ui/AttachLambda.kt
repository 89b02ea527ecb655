/*
 * Maps an index to transform(index, items[index]), so an out-of-range index throws from the list
 * lookup.
 */
package app.audio.ui

class AttachLambda(
    private val transform: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    fun mapIndexed(idx: Int): Any? {
        val item = items[idx]
        return transform(idx, item)
    }

    override fun invoke(idx: Int) = mapIndexed(idx)
}
