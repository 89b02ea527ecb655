/*
 * Maps a numeric index through items, then mapper; non-Number arguments or out-of-range indices
 * throw.
 */
package app.calendar

class IndexedItemLookupAlt(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = getItem((value as Number).toInt())

    fun getItem(index: Int): Any? = mapper(items[index])
}
