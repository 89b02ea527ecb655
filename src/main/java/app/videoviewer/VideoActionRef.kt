/*
 * A function value that forwards each VideoActionType to OfflineVideoViewModel.onActionClicked
 * unchanged.
 */
package app.videoviewer

internal class VideoActionRef(private val viewModel: OfflineVideoViewModel) :
    (VideoActionType) -> Unit {
    override fun invoke(p1: VideoActionType) {
        viewModel.onActionClicked(p1)
    }
}
