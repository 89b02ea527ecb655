package app.transactions.ui

import com.selvario.models.StudentTransaction

// Specialized keyFactory: bound to the concrete items list.
class IndexedItemKeyFunction(
    private val keyOf: (Int, StudentTransaction) -> Any,
    private val items: List<StudentTransaction>
) : (Int) -> Any {
    /**
     * Lazy lists reject duplicate keys, so keyOf must give each item a distinct value.
     */
    override fun invoke(index: Int): Any = keyOf(index, items[index])
}
