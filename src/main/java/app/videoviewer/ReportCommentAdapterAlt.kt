/*
 * Wraps CommentController.reportComment as a one-string function value. Each call forwards its
 * argument directly to the receiver.
 */
package app.videoviewer

class ReportCommentAdapterAlt(private val receiver: app.videoviewer.CommentController) : (String) -> Unit {
    private fun forwardReportComment(p1: String) {
        receiver.reportComment(p1)
    }
    override fun invoke(p1: String) { forwardReportComment(p1) }
}
