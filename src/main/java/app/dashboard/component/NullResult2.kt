package app.dashboard.component

/**
 * A singleton function that discards whatever it receives and returns null every time.
 */
object NullResult2 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
