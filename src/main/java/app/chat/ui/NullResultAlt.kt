/*
 * Discards whatever value it receives and always yields null.
 */
package app.chat.ui

object NullResultAlt : (Any?) -> Nothing? {
    override operator fun invoke(value: Any?): Nothing? {
        return null
    }
}
