/*
 * Returns null for any input, including null itself.
 */
package app.comments

/** A mapper that always returns `null`. */
object NullMapper2 : (Any?) -> Any? {
    override operator fun invoke(unused: Any?): Any? = null
}
