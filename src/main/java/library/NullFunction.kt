package library

/**
 * Function that ignores its argument and always returns null.
 */
object NullFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
