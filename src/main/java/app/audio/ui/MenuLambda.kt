/*
 * Callback with no arguments that passes its fixed index to controls.jumpToAction.
 */
package app.audio.ui

class MenuLambda(
    private val controls: PlayerControls,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        controls.jumpToAction.invoke(index)
    }
}
