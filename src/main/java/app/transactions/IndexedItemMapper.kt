/*
 * Adapts an index-and-item builder into an index-only function over a fixed list; an out-of-range
 * index throws.
 */
package app.transactions

import com.selvario.models.StudentTransaction

internal class IndexedItemMapper(
    private val itemContent: (Int, StudentTransaction) -> Any,
    private val items: List<StudentTransaction>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return itemContent(index, items[index])
    }
}
