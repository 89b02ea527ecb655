/*
 * Applies mapper to the element of items at the given numeric index.
 */
package app.office.ui

@Suppress("UNCHECKED_CAST")
class ListItemMapperOne<T>(
    private val mapper: (T) -> Any?,
    private val items: List<T>,
) : Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? {
        // The index is cast to Number and truncated by toInt; other types throw.
        val i = (index as Number).toInt()
        return mapper(items[i])
    }
}
