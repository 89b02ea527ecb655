/*
 * Reads the element of items at the Int value of a Number index and returns what transform makes
 * of it.
 */
package app.playercontrols

private class SubtitleIndexMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(index: Any?) = transform(items[(index as Number).toInt()])
}
