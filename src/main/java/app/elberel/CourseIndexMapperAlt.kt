/*
 * Same as CourseIndexMapper: transform runs on items[i], and a bad index throws.
 */
package app.elberel

class CourseIndexMapperAlt(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = transform(items[i])
}
