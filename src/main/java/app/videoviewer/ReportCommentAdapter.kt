/*
 * Exposes CommentController.reportComment as a (String) -> Unit value. Each invoke passes its
 * string through unchanged.
 */
package app.videoviewer

class ReportCommentAdapter(private val receiver: app.videoviewer.CommentController) : (String) -> Unit {
    private fun forwardReportComment(p1: String) {
        receiver.reportComment(p1)
    }
    override fun invoke(p1: String) { forwardReportComment(p1) }
}
