/*
 * Callback that reads the item's selection at each invocation, not at construction, and passes it
 * to onClick.
 */
package app.videoviewer

class ClickCallback(
    private val onClick: (ChapterSelection) -> Unit,
    private val item: ChapterItem2
) : () -> Unit {
    private fun invokeCallback() {
        val selection = item.selection()
        onClick(selection)
    }

    override fun invoke() {
        invokeCallback()
    }
}
