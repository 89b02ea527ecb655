/*
 * Reads the item at the index, so an out-of-range index throws, then returns null.
 */
package app.audio.ui

class NullItemKeyLookup(
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
