/*
 * Function object that accepts any value and always returns null.
 */
package app.chat.ui

object NullConsumer : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") value: Any?): Nothing? = null
}
