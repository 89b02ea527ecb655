/*
 * Submits the draft with its flag and notice, then navigates back; back runs only once submitDraft
 * returns, so it is skipped if that call throws.
 */
package app.accounts.ui

import androidx.compose.runtime.MutableState
import com.selvario.accounts.AccountsStore

private class FlowCompletionJob(
    private val callbacks: CallbackPair,
    private val store: AccountsStore,
    private val draft: MutableState<ClaimForm2>,
    private val flag: MutableState<Boolean>,
    private val notice: MutableState<String?>
) {
    suspend fun runSuspend() {
        submitDraft(store, draft, flag, notice)
        callbacks.back()
    }
}
