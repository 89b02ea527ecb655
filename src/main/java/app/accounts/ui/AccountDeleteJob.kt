/*
 * Wraps one suspending store call that deletes the given account.
 */
package app.accounts.ui

import com.selvario.accounts.AccountsStore

private class AccountDeleteJob(
    private val store: AccountsStore,
    private val account: String
) {
    suspend fun runSuspend() {
        store.deleteAccount(account)
    }
}
