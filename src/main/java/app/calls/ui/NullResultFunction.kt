package app.calls.ui

/**
 * A function that returns null.
 */
object NullResultFunction : (Any?) -> Nothing? {
    /**
     * Ignores its argument and returns null for every input, null included.
     */
    override operator fun invoke(p1: Any?): Nothing? = null
}
