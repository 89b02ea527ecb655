/*
 * Uploads the draft's proof photo against its transaction id through the repository, marking the
 * shared holder as sending during the call, then recording proofSaved or a retry message.
 */
package staff.ui

import androidx.compose.runtime.MutableState
import enroll.EnrollResult.EnrollSuccess
import com.selvario.staff.EnrollRepository
import kotlinx.coroutines.CoroutineScope

// -- Photos ---------------------------------------------------------------

internal class PhotoSaveCoroutine(
    private val draft: EnrollDraft,
    private val repository: EnrollRepository,
    private val holder: MutableState<EnrollDraft>,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        holder.value = draft.copy(sending = true)
        val result = repository.savePhoto(draft.transactionId, draft.proof)
        // Copies holder.value again rather than draft, so changes made to the shared state while
        // the upload ran are kept.
        holder.value = if (result is EnrollSuccess) {
            holder.value.copy(sending = false, proofSaved = true, error = null)
        } else {
            holder.value.copy(sending = false, error = "The photo was not saved. Try again.")
        }
    }
}
