/*
 * Returns transform(list[index]) for each index passed in; an index out of range throws.
 */
package app.videoviewer.components

class ListIndexMapperAlt(
    private val transform: (Any?) -> Any?,
    private val list: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int) = mapIndex(p1)

    private fun mapIndex(index: Int) = transform(list[index])
}
