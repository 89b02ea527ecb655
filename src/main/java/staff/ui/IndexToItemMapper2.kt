/*
 * A function that turns a numeric argument into a list index and returns that item after
 * transform.
 */
package staff.ui

class IndexToItemMapper2(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    fun mapItem(index: Int): Any? = transform(items[index])
    override fun invoke(o: Any?): Any? = mapItem((o as Number).toInt())
}
