package app.audio.ui

/**
 * Content-type lambda that gives every index the same null type.
 */
class IndexedItemPlaceholder(
    private val list: List<Any?>,
) : (Int) -> Any? {
    /**
     * The list[i] read still throws for an index outside the list, although the result is always
     * null.
     */
    fun placeholderAt(i: Int): Any? {
        // The item is read, but every item shares the same (null) content type.
        list[i]
        return null
    }
    override fun invoke(i: Int): Any? = placeholderAt(i)
}
