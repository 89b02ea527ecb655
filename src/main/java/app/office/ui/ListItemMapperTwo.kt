/*
 * Converts an index argument to Int and returns mapper of that element of items.
 */
package app.office.ui

@Suppress("UNCHECKED_CAST")
class ListItemMapperTwo<T>(
    private val mapper: (T) -> Any?,
    private val items: List<T>,
) : Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? {
        // Casting to Number accepts Int, Long or Double alike; anything else throws.
        val i = (index as Number).toInt()
        return mapper(items[i])
    }
}
