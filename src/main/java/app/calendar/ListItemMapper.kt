package app.calendar

// Passes the item at the given index to the mapper.
internal class ListItemMapper<T>(
    private val mapper: (T) -> Any?,
    private val items: List<T>
) : Function1<Int, Any?> {
    /**
     * p1 must be a valid index into items, or the lookup throws.
     */
    override fun invoke(p1: Int): Any? {
        return mapper(items[p1])
    }
}
