package app.downloads.ui

// Returns null for any input.
object NullResultFunction : (Any?) -> Nothing? {
    /**
     * Nothing? admits only null, so null is the only possible return.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
