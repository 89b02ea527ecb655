/*
 * Applies transform to the item at index, passing the index too; an out-of-range index throws.
 */
package app.chat.ui

private inline fun <T, R> mapItem(
    items: List<T>,
    index: Int,
    transform: (Int, T) -> R
): R = transform(index, items[index])
