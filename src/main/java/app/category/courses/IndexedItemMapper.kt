/*
 * Maps an index to the result of transform, given both that index and the list element stored
 * there.
 */
package app.category.courses

class IndexedItemMapper<T, R>(
    val transform: (Int, T) -> R,
    val items: List<T>,
) : (Int) -> R {
    override fun invoke(i: Int): R = transform(i, items[i])
}
