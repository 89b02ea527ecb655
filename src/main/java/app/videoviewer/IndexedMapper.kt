/*
 * invoke(i) passes both i and items[i] to transform and returns its result; an out-of-range index
 * throws.
 */
package app.videoviewer

class IndexedMapper(private val transform: (Int, Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    private fun mapIndexed(p0: Int): Any? {
        return transform(p0, items[p0])
    }

    override fun invoke(p1: Int): Any? {
        return mapIndexed(p1)
    }
}
