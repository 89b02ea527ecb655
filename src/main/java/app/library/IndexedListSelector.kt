/*
 * Applies transform to the element at the given index; indexes outside items make the list lookup
 * throw.
 */
package app.library

class IndexedListSelector(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = transform(items[index])
}
