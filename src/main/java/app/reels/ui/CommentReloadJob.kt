/*
 * Wraps the store's suspend reload so callers can run it as a job.
 */
package app.reels.ui

import com.selvario.reels.ReelStore

internal class CommentReloadJob(private val store: ReelStore) {
    suspend fun runSuspend() = store.reload()
}
