/*
 * Callback object that forwards each invocation to dismissDownloadingSheet on the held view model.
 */
package app.videoviewer

class DismissDownloadingSheetRef(private val receiver: SolutionVideoViewModel) : () -> Unit {
    private fun dismissDownloadingSheet() {
        receiver.dismissDownloadingSheet()
    }

    override fun invoke() {
        dismissDownloadingSheet()
    }
}
