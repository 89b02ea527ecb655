/*
 * Looks up the list element at the given index and returns the transform's result for it; invalid
 * indices throw.
 */
package app.videoviewer.components

class ListIndexMapperB(
    private val transform: (Any?) -> Any?,
    private val list: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int) = mapIndex(p1)

    private fun mapIndex(index: Int) = transform(list[index])
}
