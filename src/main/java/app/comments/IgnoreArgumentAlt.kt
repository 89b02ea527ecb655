/*
 * Accepts any argument, including null, and always returns null without using it.
 */
package app.comments

/** Lambda that ignores its argument and returns null. */
private object IgnoreArgumentAlt : (Any?) -> Nothing? {
    override fun invoke(ignore: Any?): Nothing? = null
}
