/*
 * Turns a numeric index into mapper applied to that item of items.
 */
package app.office.ui

@Suppress("UNCHECKED_CAST")
class ListItemMapperFour<T>(
    private val mapper: (T) -> Any?,
    private val items: List<T>,
) : Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? {
        // A non-Number argument throws ClassCastException; toInt truncates, so 2.7 becomes 2.
        val i = (index as Number).toInt()
        return mapper(items[i])
    }
}
