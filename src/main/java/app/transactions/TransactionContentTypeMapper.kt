/*
 * Gives every list index the same content type, "transaction".
 */
package app.transactions

import com.selvario.models.StudentTransaction

internal class TransactionContentTypeMapper(
    private val items: List<StudentTransaction>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing first makes an out-of-range index throw instead of returning a type.
        items[index]
        return "transaction"
    }
}
