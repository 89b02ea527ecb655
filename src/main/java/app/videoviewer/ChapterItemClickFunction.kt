package app.videoviewer

/**
 * Passes a chapter click, with its event string, chapter id and optional name and type, unchanged
 * to VideoViewerViewModel.
 */
class ChapterItemClickFunction(
    private val viewModel: VideoViewerViewModel,
) {
    fun onChapterItemClick2(
        event: String,
        chapterId: String,
        chapterName: String?,
        chapterType: String?,
    ) {
        viewModel.onChapterItemClick(event, chapterId, chapterName, chapterType)
    }
}
