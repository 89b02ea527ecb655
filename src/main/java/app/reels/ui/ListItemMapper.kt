/*
 * Maps an index to mapper(key[index]); an out-of-range index throws from the list.
 */
package app.reels.ui

class ListItemMapper(
    private val mapper: (Any?) -> Any?,
    private val key: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(key[index])
    }
}
