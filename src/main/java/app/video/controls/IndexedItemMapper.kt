/*
 * Applies transform to items at the argument's index, truncated by toInt (2.7 gives 2).
 */
package app.video.controls

class IndexedItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = transform(items[(it as Number).toInt()])
}
