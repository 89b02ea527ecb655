/*
 * Maps an index to transform of that list element; an index outside items makes the lookup throw.
 */
package app.library

class IndexedListMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = transform(items[index])
}
