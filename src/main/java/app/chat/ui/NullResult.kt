/*
 * A one-argument function that ignores its input and always returns null.
 */
package app.chat.ui

object NullResult : (Any?) -> Nothing? {
    override operator fun invoke(value: Any?): Nothing? {
        return null
    }
}
