/*
 * Click handler that passes the item's action type to onAction, reading the type anew on every
 * call.
 */
package app.videoviewer

class ActionInvokerFunction(
    private val onAction: (VideoActionType) -> Unit,
    private val item: ItemKeyProvider
) : () -> kotlin.Unit {
    override fun invoke() {
        this.invokeAction()
    }

    fun invokeAction() = onAction(item.actionType)
}
