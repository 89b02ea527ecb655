/*
 * Function that ignores its argument and always returns null.
 */
package app.chat.ui

object NullResultHandler : Function1<Any?, Void?> {
    override fun invoke(value: Any?): Void? {
        return null
    }
}
