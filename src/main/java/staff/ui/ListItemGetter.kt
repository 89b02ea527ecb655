/*
 * Untyped index function that applies transform to the list element at index.
 */
package staff.ui

class ListItemGetter(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = transform(items[index])
}
