package app.payroll.ui

// Maps a list index to `transform(items[index])`.
class LazyListItemAt(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException when p1 is outside the items list.
     */
    override fun invoke(p1: Int): Any? = transform(items[p1])
}
