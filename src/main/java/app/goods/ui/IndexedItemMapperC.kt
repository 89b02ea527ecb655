/*
 * Applies transform to items at index i; a bad index throws.
 */
package app.goods.ui

class IndexedItemMapperC(private val transform: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = transform(items[i])
}
