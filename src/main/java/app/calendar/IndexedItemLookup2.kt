/*
 * Casts the argument to Number, indexes items with its Int value, returns mapper's result.
 */
package app.calendar

class IndexedItemLookup2(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = getItem((value as Number).toInt())

    fun getItem(index: Int): Any? = mapper(items[index])
}
