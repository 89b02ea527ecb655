/*
 * Turns a handler that takes a string into a no-argument callback. It reads the id when called,
 * not when the callback is built.
 */
package app.comments

import app.videoviewer.CommentEntry

/** A callback that passes the entry's comment id to its handler. */
internal class TextCallback(
    private val onText: (String) -> Unit,
    private val entry: CommentEntry,
) : () -> Unit {
    override operator fun invoke() {
        onText(entry.comment().id())
    }
}
