/*
 * Maps a list index to the transform of the item at that index.
 */
package staff.ui

internal class ClassItemTypeMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = transform(items[index])
}
