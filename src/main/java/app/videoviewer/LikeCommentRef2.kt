/*
 * Forwards each call, with its arguments in order, to CommentController.likeComment as a function
 * value.
 */
package app.videoviewer

internal class LikeCommentRef2(private val controller: CommentController) :
    (String, Boolean, String?) -> Unit {
    override fun invoke(p1: String, p2: Boolean, p3: String?) {
        controller.likeComment(p1, p2, p3)
    }
}
