/*
 * Applies transform to the item at index i; an out-of-range index throws.
 */
package app.elberel

class CourseIndexMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = transform(items[i])
}
