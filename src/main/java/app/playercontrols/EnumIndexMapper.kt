/*
 * Turns a Number index into an Int, reads that element of items and returns the result of
 * transform on it.
 */
package app.playercontrols

private class EnumIndexMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(index: Any?) = transform(items[(index as Number).toInt()])
}
