/*
 * Binds one entry to a handler so the entry can be passed later through a no-argument callback.
 */
package app.comments

import app.videoviewer.CommentEntry

/** A callback that forwards a comment entry to a handler. */
internal class CommentCallback(
    private val onEntry: (CommentEntry) -> Unit,
    private val entry: CommentEntry,
) : () -> Unit {
    override operator fun invoke() {
        onEntry(entry)
    }
}
