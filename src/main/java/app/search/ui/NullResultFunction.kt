package app.search.ui

// Yields null for every item.
internal object NullResultFunction : (Any?) -> Nothing? {
    /**
     * The argument is ignored; every input, null included, gives null.
     */
    fun mapToNull(value: Any?): Nothing? = null

    override fun invoke(p1: Any?): Nothing? = mapToNull(p1)
}
