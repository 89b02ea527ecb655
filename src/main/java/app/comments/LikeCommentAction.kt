/*
 * Binds one comment and hands it to the like handler when run.
 */
package app.comments

import app.videoviewer.Comment

internal class LikeCommentAction(
    private val action: (Comment) -> Unit,
    private val comment: Comment
) {
    fun runAction() {
        action(comment)
    }
}
