package downloads.ui

/**
 * Maps a list index to the value [mapper] computes for the item at that index.
 */
class IndexedItemMapperAlt(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {

    /**
     * An index out of range throws IndexOutOfBoundsException, and a non-Number throws
     * ClassCastException.
     */
    override fun invoke(index: Any?): Any? =
        mapper(items[(index as Number).toInt()] as Any?)
}
