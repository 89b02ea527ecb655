/*
 * Works the same way: calling it sends the target id, then true, then the source id to onReply.
 */
package app.comments

import app.videoviewer.CommentEntry

/** A function that passes both entries' comment ids and `true` to its handler. */
internal class ReplyActionCopy(
    private val onReply: (String, Boolean, String) -> Unit,
    private val target: CommentEntry,
    private val source: CommentEntry,
) : () -> Unit {
    override operator fun invoke() {
        onReply(target.comment().id(), true, source.comment().id())
    }
}
