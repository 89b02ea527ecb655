/*
 * Applies transform to items at the argument's index, truncated by toInt (3.9 gives 3).
 */
package app.video.controls

class IndexedItemMapperE(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = transform(items[(it as Number).toInt()])
}
