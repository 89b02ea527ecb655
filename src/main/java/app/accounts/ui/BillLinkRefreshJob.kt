/*
 * Refreshes a bill's link through the refresh form accessors: the form keeps its previous link and
 * gets true while fetching, then holds the new URL or the failure message.
 */
package app.accounts.ui

import androidx.compose.runtime.MutableState
import com.selvario.accounts.AccBillLink
import com.selvario.accounts.AccountsStore

private class BillLinkRefreshJob(
    private val store: AccountsStore,
    private val billId: String,
    private val state: MutableState<ClaimForm>
) {
    suspend fun runSuspend() {
        val before = readRefreshForm(state)
        writeRefreshForm(state, ClaimForm(before.link, true))
        val r = store.fetchBillLink(billId, 0)
        val next: ClaimForm
        if (r.isSuccess) {
            val link: AccBillLink? = r.data
            next = ClaimForm(link?.url)
        } else {
            // On failure the old link is cleared rather than kept beside the error.
            next = ClaimForm(null, error = r.errorMessage)
        }
        writeRefreshForm(state, next)
    }
}
