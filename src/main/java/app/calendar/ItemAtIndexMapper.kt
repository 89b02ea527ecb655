package app.calendar

// Passes the item at the given index to the mapper.
internal class ItemAtIndexMapper<T>(
    private val mapper: (T) -> Any?,
    private val items: List<T>
) : Function1<Int, Any?> {
    /**
     * Returns whatever the mapper returns. An index outside items throws.
     */
    override fun invoke(p1: Int): Any? {
        return mapper(items[p1])
    }
}
