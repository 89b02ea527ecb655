package app.office.ui

/** Maps any list item to null. */
object NullResultFunction : (Any?) -> Nothing? {

    /**
     * The item is never read, so every call yields null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
