/*
 * No-argument function that calls OfflineVideoViewModel.dismissDownloadingSheet on each invoke.
 */
package app.videoviewer

class DismissDownloadingSheetAction(private val receiver: OfflineVideoViewModel) : () -> kotlin.Unit {
    override fun invoke() = receiver.dismissDownloadingSheet()
}
