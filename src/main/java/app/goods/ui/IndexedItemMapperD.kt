/*
 * Maps an index to the transformed list item at that index.
 */
package app.goods.ui

class IndexedItemMapperD(private val transform: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = transform(items[i])
}
