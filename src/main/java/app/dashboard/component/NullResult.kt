package app.dashboard.component

/**
 * A single shared function object that ignores its argument and always returns null.
 */
object NullResult : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
