/*
 * Function from index to the transform applied to that list element; an invalid index throws.
 */
package app.videoviewer.components

class ListIndexMapper(
    private val transform: (Any?) -> Any?,
    private val list: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int) = mapIndex(p1)

    private fun mapIndex(index: Int) = transform(list[index])
}
