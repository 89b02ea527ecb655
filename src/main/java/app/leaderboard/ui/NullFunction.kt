package app.leaderboard.ui

/** Function that returns null for any item. */
object NullFunction : (Any?) -> Any? {
    /**
     * Ignores its argument, so every input, including null, yields null.
     */
    override fun invoke(item: Any?): Any? = null
}
