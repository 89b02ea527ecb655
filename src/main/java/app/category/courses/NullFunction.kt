/*
 * A single shared function object that ignores its argument and returns null.
 */
package app.category.courses

object NullFunction : (Any?) -> Nothing? {
    override fun invoke(v: Any?): Nothing? = null
}
