/*
 * Function object that accepts any value, including null, and always returns null.
 */
package app.comments

/** Lambda that ignores its argument and returns null. */
private object IgnoreArgument : (Any?) -> Nothing? {
    override fun invoke(ignore: Any?): Nothing? = null
}
