/*
 * One shared function object that ignores its argument and always returns null.
 */
package app.chat.ui

object NullFunction : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
