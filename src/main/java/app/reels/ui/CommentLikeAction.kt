/*
 * Binds a store and a comment into a no-argument callback that likes that comment by its id.
 */
package app.reels.ui

import com.selvario.reels.ReelComment
import com.selvario.reels.ReelStore

internal class CommentLikeAction(private val store: ReelStore, private val comment: ReelComment) :
    () -> Unit
{
    override fun invoke() = store.like(comment.id)
}
