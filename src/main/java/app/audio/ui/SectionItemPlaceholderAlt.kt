package app.audio.ui

/**
 * Content-type lambda that returns null for every index of the list.
 */
class SectionItemPlaceholderAlt(
    private val list: List<Any?>,
) : (Int) -> Any? {
    /**
     * An out-of-range index still throws because the item is read.
     */
    fun placeholderAt(i: Int): Any? {
        // The item is read, but every item shares the same (null) content type.
        list[i]
        return null
    }
    override fun invoke(i: Int): Any? = placeholderAt(i)
}
