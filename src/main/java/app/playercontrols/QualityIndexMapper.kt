/*
 * Casts the index to Number, converts it to Int, reads that element of items and applies transform
 * to it.
 */
package app.playercontrols

private class QualityIndexMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(index: Any?) = transform(items[(index as Number).toInt()])
}
