/*
 * Submits a request from a coroutine with its id, its flag and the current request text, clearing
 * the shared error first.
 */
package app.calendar

import X.MutableState
import com.selvario.hr.HrActions
import kotlinx.coroutines.CoroutineScope

internal class SubmitRequestTask(
    private val actions: HrActions,
    private val requestId: String,
    private val flag: Boolean,
    private val errorState: MutableState<String?>,
    private val textState: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        setRequestError(errorState, null)
        val submit =
            actions.submitRequest(
                requestId,
                flag,
                getRequestText(textState)
            )
        if (!submit.ok) {
            // A failure with status 409 leaves the error cleared, while any other failure shows
            // the response message.
            if (submit.statusCode != 409) {
                setRequestError(errorState, submit.message)
            }
        }
    }
}
