/*
 * Callback object that forwards each invocation to dismissDownloadedSheet on the held view model.
 */
package app.videoviewer

class DismissDownloadedSheetRef(private val receiver: SolutionVideoViewModel) : () -> Unit {
    private fun dismissDownloadedSheet() {
        receiver.dismissDownloadedSheet()
    }

    override fun invoke() {
        dismissDownloadedSheet()
    }
}
