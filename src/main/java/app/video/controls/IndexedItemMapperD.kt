/*
 * Uses the argument's toInt value as an index into items, then transforms that entry.
 */
package app.video.controls

class IndexedItemMapperD(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = transform(items[(it as Number).toInt()])
}
