/*
 * Maps an index to selector(key[index]); an out-of-range index throws from the list.
 */
package app.reels.ui

class ListItemSelector(
    private val selector: (Any?) -> Any?,
    private val key: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return selector(key[index])
    }
}
