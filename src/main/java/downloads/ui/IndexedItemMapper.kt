package downloads.ui

/**
 * Maps a list index to the value [mapper] computes for the item at that index.
 */
class IndexedItemMapper(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {

    /**
     * A non-Number index throws ClassCastException, and a fractional index truncates, so 2.7 reads
     * items[2].
     */
    override fun invoke(index: Any?): Any? =
        mapper(items[(index as Number).toInt()] as Any?)
}
