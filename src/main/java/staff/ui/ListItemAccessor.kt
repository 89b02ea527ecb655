/*
 * Turns a list and a transform into an index function returning transformed elements.
 */
package staff.ui

class ListItemAccessor<A, B>(private val transform: (A) -> B, private val items: List<A>) : (Int) -> B {
    override fun invoke(idx: Int): B = transform(items[idx])
}
