/*
 * Takes a Number index, reads the element of items at its Int value and hands that element to
 * transform.
 */
package app.playercontrols

private class AudioIndexMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(index: Any?) = transform(items[(index as Number).toInt()])
}
