/*
 * Withdraws a request from a coroutine, clearing the shared error first. On failure the response
 * message is shown, unless the status code is 409, which leaves the error cleared.
 */
package app.calendar

import X.MutableState
import com.selvario.hr.HrActions
import kotlinx.coroutines.CoroutineScope

internal class WithdrawRequestTask(
    private val actions: HrActions,
    private val requestId: String,
    private val errorState: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        setRequestError(errorState, null)
        val withdraw = actions.withdrawRequest(requestId)
        if (!withdraw.ok) {
            if (withdraw.statusCode != 409) {
                setRequestError(errorState, withdraw.message)
            }
        }
    }
}
