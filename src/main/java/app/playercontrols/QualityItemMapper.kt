/*
 * Reads items at the Int value of a Number index and returns what transform gives for that
 * element.
 */
package app.playercontrols

private class QualityItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(index: Any?) = transform(items[(index as Number).toInt()])
}
