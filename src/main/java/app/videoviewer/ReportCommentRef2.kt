/*
 * A function value that passes its single string straight to CommentController.reportComment.
 */
package app.videoviewer

internal class ReportCommentRef2(private val controller: CommentController) :
    (String) -> Unit {
    override fun invoke(p1: String) {
        controller.reportComment(p1)
    }
}
