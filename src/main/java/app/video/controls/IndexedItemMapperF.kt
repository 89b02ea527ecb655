/*
 * Casts the argument to Number, reads items at that index, then applies transform.
 */
package app.video.controls

class IndexedItemMapperF(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = transform(items[(it as Number).toInt()])
}
