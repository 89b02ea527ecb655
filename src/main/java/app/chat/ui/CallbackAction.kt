/*
 * Zero-argument click handler that hands its fixed text to a callback.
 */
package app.chat.ui

internal class CallbackAction(
    private val callback: Function1<String, Unit>,
    private val text: String
) : () -> Unit {
    override fun invoke() {
        callback.invoke(this.text)
    }
}
