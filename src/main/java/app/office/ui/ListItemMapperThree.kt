/*
 * Takes a numeric index and returns mapper of items at that position.
 */
package app.office.ui

@Suppress("UNCHECKED_CAST")
class ListItemMapperThree<T>(
    private val mapper: (T) -> Any?,
    private val items: List<T>,
) : Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? {
        // A non-Number throws ClassCastException; fractional values truncate, so 1.9 reads index
        // 1.
        val i = (index as Number).toInt()
        return mapper(items[i])
    }
}
