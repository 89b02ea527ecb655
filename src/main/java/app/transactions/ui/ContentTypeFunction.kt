package app.transactions.ui

import com.selvario.models.StudentTransaction

// Specialized contentType: a uniform "transaction" type for every item.
class ContentTypeFunction(
    private val items: List<StudentTransaction>
) : (Int) -> Any {
    /**
     * Every index yields the same type, so any item's composition can be reused for another.
     */
    override fun invoke(index: Int): Any {
        val transaction = items[index]
        return "transaction"
    }
}
