/*
 * Maps an index to transform applied to the list element there; an out-of-range index throws.
 */
package app.category.courses

class ListItemMapper<T, R>(
    val transform: (T) -> R,
    val items: List<T>,
) : (Int) -> R {
    override fun invoke(index: Int): R = transform(items[index])
}
