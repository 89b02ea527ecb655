/*
 * A function object that returns null for every input.
 */
package app.learn.ui

/** Maps any item to `null`. */
object NullResultFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
