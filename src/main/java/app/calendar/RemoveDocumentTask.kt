/*
 * Removes an HR document from a coroutine. It clears the shared message first, then sets it to
 * "Removed." on success or to the response's message on failure.
 */
package app.calendar

import androidx.compose.runtime.MutableState
import com.selvario.hr.HrActions
import com.selvario.hr.HrDocument
import kotlinx.coroutines.CoroutineScope

internal class RemoveDocumentTask(
    private val actions: HrActions,
    private val document: HrDocument,
    private val messageState: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        setMessage(messageState, null)
        val remove = actions.removeDocument(document.id)
        setMessage(
            messageState,
            if (remove.ok) "Removed." else remove.message
        )
    }
}
