/*
 * Converts a Number index to Int, reads that element of items and returns the result of transform
 * on it.
 */
package app.playercontrols

private class AudioItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(index: Any?) = transform(items[(index as Number).toInt()])
}
