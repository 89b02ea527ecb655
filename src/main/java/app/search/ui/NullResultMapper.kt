package app.search.ui

// Default content type for list items: always null.
internal object NullResultMapper : (Any?) -> Nothing? {
    /**
     * Ignores its argument; one shared instance serves every list.
     */
    override fun invoke(request: Any?): Nothing? = null
}
