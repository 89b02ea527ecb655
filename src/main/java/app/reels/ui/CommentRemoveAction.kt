/*
 * Binds a store and a comment into a no-argument callback that removes the whole comment object,
 * not its id, from the store.
 */
package app.reels.ui

import com.selvario.reels.ReelComment
import com.selvario.reels.ReelStore

internal class CommentRemoveAction(private val store: ReelStore, private val comment: ReelComment) :
    () -> Unit
{
    override fun invoke() = store.remove(comment)
}
