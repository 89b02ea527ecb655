/*
 * A single shared function that ignores its argument and always returns null.
 */
package app.chat.ui

object NullResultFunction : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
