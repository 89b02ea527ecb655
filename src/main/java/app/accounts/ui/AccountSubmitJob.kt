/*
 * Submits an account, its flag and the current notice text to the store, reporting failure text
 * through the shared error state.
 */
package app.accounts.ui

import androidx.compose.runtime.MutableState
import com.selvario.accounts.AccountsStore

private class AccountSubmitJob(
    private val store: AccountsStore,
    private val account: String,
    private val flag: Boolean,
    private val errorState: MutableState<String?>,
    private val noticeState: MutableState<String?>
) {
    suspend fun runSuspend() {
        // Clearing first means an earlier error never stays on screen while a new submission runs.
        writeText(errorState, null)
        val notice = readNoticeText(noticeState)
        val result = store.submit(account, flag, notice)
        // Failures that carry an error code leave the error state cleared, so only failures
        // without a code show a message.
        if (!result.isSuccess && result.errorCode == null) {
            writeText(errorState, result.errorMessage)
        }
    }
}
