package library

/**
 * Ignores any argument and returns null on every call.
 */
object NullFunctionFactory : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
