/*
 * No-argument function that calls OfflineVideoViewModel.dismissDownloadedSheet on each invoke.
 */
package app.videoviewer

class DismissDownloadedSheetAction(private val receiver: OfflineVideoViewModel) : () -> kotlin.Unit {
    override fun invoke() = receiver.dismissDownloadedSheet()
}
