/*
 * Fetches a bill's link into shared form state: the form is first rewritten with its previous link
 * and true, then replaced by the fetched URL or the store's error message.
 */
package app.accounts.ui

import androidx.compose.runtime.MutableState
import com.selvario.accounts.AccBillLink
import com.selvario.accounts.AccountsStore

private class BillLinkLoadJob(
    private val store: AccountsStore,
    private val billId: String,
    private val state: MutableState<ClaimForm>
) {
    suspend fun runSuspend() {
        val before = readClaimForm(state)
        writeClaimForm(state, ClaimForm(before.link, true))
        val r = store.fetchBillLink(billId, 0)
        val next: ClaimForm
        if (r.isSuccess) {
            val link: AccBillLink? = r.data
            next = ClaimForm(link?.url)
        } else {
            // A failed fetch drops the earlier link and keeps only the error.
            next = ClaimForm(null, error = r.errorMessage)
        }
        writeClaimForm(state, next)
    }
}
