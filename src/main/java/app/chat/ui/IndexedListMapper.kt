/*
 * Returns transform(i, list[i]); an out-of-range index throws from the lookup.
 */
package app.chat.ui

class IndexedListMapper(
    private val transform: (Int, Any?) -> Any?,
    private val list: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return transform(i, list[i])
    }
}
