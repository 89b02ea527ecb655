package app.payroll.ui

// Maps a list index to `transform(rows[index])`.
class LazyListRowAt(
    private val transform: (Any?) -> Any?,
    private val rows: List<Any?>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException when p1 is outside the rows list.
     */
    override fun invoke(p1: Int): Any? = transform(rows[p1])
}
