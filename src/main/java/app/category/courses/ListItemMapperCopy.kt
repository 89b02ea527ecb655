/*
 * Looks up the element at the given index and returns what transform makes of it.
 */
package app.category.courses

class ListItemMapperCopy<T, R>(
    val transform: (T) -> R,
    val items: List<T>,
) : (Int) -> R {
    override fun invoke(index: Int): R = transform(items[index])
}
