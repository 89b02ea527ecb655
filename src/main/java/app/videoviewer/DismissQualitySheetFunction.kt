/*
 * Forwards a request to dismiss the quality sheet to VideoViewerViewModel.
 */
package app.videoviewer

class DismissQualitySheetFunction(
    private val viewModel: VideoViewerViewModel,
) {
    fun dismissQualitySheet3() {
        viewModel.dismissQualitySheet()
    }
}
