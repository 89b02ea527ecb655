/*
 * Casts the index to Number, reads items at its Int value and passes that element through
 * transform.
 */
package app.playercontrols

private class EnumItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(index: Any?) = transform(items[(index as Number).toInt()])
}
