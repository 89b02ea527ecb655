/*
 * Adapts a function of index and element into a function of index alone, reading the element from
 * the list.
 */
package app.chat.ui

class IndexedMapper(
    private val function: (Int, Any?) -> Any?,
    private val list: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return applyAt(p1)
    }

    /**
     * Throws IndexOutOfBoundsException when i is outside the list's bounds.
     */
    fun applyAt(i: Int): Any? = function(i, list[i])
}
