/*
 * When the offline view model has a selected id, passes it first to the comment view model, then
 * the chapter view model; a null id does nothing.
 */
package app.videoviewer

class DeliverSelectedIdScope(
    private val viewModel: OfflineVideoViewModel,
    private val commentViewModel: CommentViewModel,
    private val chapterViewModel: ChapterBookmarkViewModel
) {
    fun launch() {
        val id = viewModel.selectedId()
        if (id != null) {
            commentViewModel.selectComment(id)
            chapterViewModel.selectBookmark(id)
        }
    }
}
