/*
 * Wraps a handler and two entries as a no-argument callback. When called, it passes the target id,
 * true and the source id, in that order.
 */
package app.comments

import app.videoviewer.CommentEntry

/** A function that passes both entries' comment ids and `true` to its handler. */
internal class ReplyAction(
    private val onReply: (String, Boolean, String) -> Unit,
    private val target: CommentEntry,
    private val source: CommentEntry,
) : () -> Unit {
    override operator fun invoke() {
        onReply(target.comment().id(), true, source.comment().id())
    }
}
