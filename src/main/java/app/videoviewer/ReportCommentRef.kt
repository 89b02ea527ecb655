/*
 * Function object forwarding a comment report, by id, to the view model.
 */
package app.videoviewer

class ReportCommentRef(val receiver: CommentViewModel) : (String) -> Unit {
    override operator fun invoke(commentId: String) {
        receiver.reportComment(commentId)
    }
}
