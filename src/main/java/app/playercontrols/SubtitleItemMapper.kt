/*
 * Converts the Number index to Int, looks up that element of items and applies transform to it.
 */
package app.playercontrols

private class SubtitleItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(index: Any?) = transform(items[(index as Number).toInt()])
}
