/*
 * Forwards the chosen uploaded range unchanged to the view model's setUploaded.
 */
package app.search.ui

internal class SetUploadedRef(private val viewModel: SearchViewModel) : (UploadedRange) -> Unit {
    override fun invoke(value: UploadedRange) {
        viewModel.setUploaded(value)
    }
}
