package downloads.ui

/**
 * Selector that yields null for every input.
 */
object NullResultFunction : (Any?) -> Nothing? {
    /**
     * The parameter is named index, but any input, including null, is ignored.
     */
    override fun invoke(index: Any?): Nothing? = null
}
