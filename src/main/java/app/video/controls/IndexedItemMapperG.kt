/*
 * Applies transform to the items entry whose index the numeric argument gives.
 */
package app.video.controls

class IndexedItemMapperG(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = transform(items[(it as Number).toInt()])
}
