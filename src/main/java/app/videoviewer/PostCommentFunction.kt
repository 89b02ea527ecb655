/*
 * Forwards the comment text and an optional parent id, unchanged, to CommentViewModel.postComment.
 */
package app.videoviewer

class PostCommentFunction(
    private val viewModel: CommentViewModel,
) {
    fun postComment3(
        content: String,
        parentId: String?,
    ) {
        viewModel.postComment(content, parentId)
    }
}
