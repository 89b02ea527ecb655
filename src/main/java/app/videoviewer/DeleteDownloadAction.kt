/*
 * No-argument function that calls OfflineVideoViewModel.deleteDownload on each invoke.
 */
package app.videoviewer

class DeleteDownloadAction(private val receiver: OfflineVideoViewModel) : () -> kotlin.Unit {
    override fun invoke() = receiver.deleteDownload()
}
