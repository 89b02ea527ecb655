/*
 * Forwards a comment id unchanged to reportComment on the held comment view model.
 */
package app.videoviewer

class ReportCommentRefAlt(private val target: CommentViewModel) {
    fun callTarget(commentId: String) {
        target.reportComment(commentId)
    }
}
