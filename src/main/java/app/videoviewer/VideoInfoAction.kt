/*
 * Callback that reports the video's id and title to onVideoInfo unless skipInfo was set at
 * construction. A missing id or title is sent as an empty string.
 */
package app.videoviewer

import com.selvario.models.SolutionVideo

class VideoInfoAction(
    private val skipInfo: Boolean,
    private val onVideoInfo: (String, String) -> Unit,
    private val video: SolutionVideo
) : () -> Unit {
    private fun notifyVideoInfo() {
        if (!skipInfo) {
            onVideoInfo(video.videoId() ?: "", video.videoTitle() ?: "")
        }
    }

    override fun invoke() {
        notifyVideoInfo()
    }
}
