/*
 * Adapts an OfflineVideoViewModel into a no-argument function that dismisses its quality sheet.
 */
package app.videoviewer

internal class DismissQualityRef(private val receiver: OfflineVideoViewModel) : () -> Unit {
    override fun invoke() = receiver.dismissQualitySheet()
}
