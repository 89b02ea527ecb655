/*
 * Function object handing a comment id to reportComment on the view model.
 */
package app.videoviewer

class ReportCommentAltRef(val receiver: CommentViewModel) : (String) -> Unit {
    override operator fun invoke(commentId: String) {
        receiver.reportComment(commentId)
    }
}
