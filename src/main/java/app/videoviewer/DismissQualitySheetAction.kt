/*
 * No-argument function that calls OfflineVideoViewModel.dismissQualitySheet on each invoke.
 */
package app.videoviewer

class DismissQualitySheetAction(private val receiver: OfflineVideoViewModel) : () -> kotlin.Unit {
    override fun invoke() = receiver.dismissQualitySheet()
}
