/*
 * Callback with no arguments that passes its fixed index to controls.removeAtAction.
 */
package app.audio.ui

class SendLambda(
    private val controls: PlayerControls,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        controls.removeAtAction.invoke(index)
    }
}
