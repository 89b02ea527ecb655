/*
 * Same call as LoadCategoryContentRef: each invocation runs loadCategoryContent.
 */
package app.elberel

internal class LoadCategoryContentRetryRef(
    private val receiver: ElbeRelViewModel
) : Function0<Unit> {
    override fun invoke() {
        receiver.loadCategoryContent()
    }
}
