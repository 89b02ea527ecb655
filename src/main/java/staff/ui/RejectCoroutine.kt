/*
 * Rejects a payment with the trimmed reason. On success it goes back; otherwise it clears the
 * sending flag, adding an error message for failures.
 */
package staff.ui

import androidx.compose.runtime.MutableState
import com.selvario.staff.EnrollRepository
import com.selvario.staff.StaffPayment
import enroll.EnrollResult
import kotlinx.coroutines.CoroutineScope

internal suspend fun rejectCoroutine(scope: CoroutineScope, draft: ReviewDraft, payment: StaffPayment, repository: EnrollRepository, actions: StaffActions, state: MutableState<ReviewDraft>) {
   state.value = draft.copy(sending = true, error = null)
   val enrollResult = repository.reject(payment.id, draft.reason.trim())
   if (enrollResult is EnrollResult.EnrollSuccess) {
      actions.back()
   } else if (enrollResult is EnrollResult.EnrollFailure) {
      val message = enrollResult.message ?: "Could not reject"
      // Copies state.value rather than draft, so changes made while the call was suspended are
      // kept. A null message falls back to the default text.
      state.value = state.value.copy(sending = false, error = message)
   } else {
      state.value = state.value.copy(sending = false)
   }
}
