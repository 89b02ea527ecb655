/*
 * No-argument callback that calls loadCategoryContent on the held view model.
 */
package app.elberel

internal class LoadCategoryContentRef(
    private val receiver: ElbeRelViewModel
) : Function0<Unit> {
    override fun invoke() {
        receiver.loadCategoryContent()
    }
}
