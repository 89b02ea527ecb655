/*
 * No-argument function that calls OfflineVideoViewModel.cancelDownload on each invoke.
 */
package app.videoviewer

class CancelDownloadAction(private val receiver: OfflineVideoViewModel) : () -> kotlin.Unit {
    override fun invoke() = receiver.cancelDownload()
}
