/*
 * For any index, applies the transform to that element of the list; an out-of-range index throws.
 */
package app.videoviewer.components

class ListIndexMapperC(
    private val transform: (Any?) -> Any?,
    private val list: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int) = mapIndex(p1)

    private fun mapIndex(index: Int) = transform(list[index])
}
