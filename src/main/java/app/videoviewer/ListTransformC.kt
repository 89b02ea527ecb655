/*
 * Maps an index to transform(items[i]); an index outside items throws IndexOutOfBoundsException
 * before transform runs.
 */
package app.videoviewer

class ListTransformC(private val transform: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    private fun transformAt(p0: Int): Any? {
        return transform(items[p0])
    }

    override fun invoke(p1: Int): Any? {
        return transformAt(p1)
    }
}
