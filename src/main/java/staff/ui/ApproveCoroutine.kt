/*
 * Approves a reviewed payment. It flags the draft as sending and works out the remaining balance.
 * It then posts the approval and either goes back or clears the sending flag, keeping any failure
 * message.
 */
package staff.ui

import androidx.compose.runtime.MutableState
import com.selvario.staff.EnrollRepository
import com.selvario.staff.StaffApproveBody
import com.selvario.staff.StaffPayment
import enroll.EnrollResult
import kotlinx.coroutines.CoroutineScope

internal suspend fun approveCoroutine(scope: CoroutineScope, draft: ReviewDraft, payment: StaffPayment, repository: EnrollRepository, actions: StaffActions, state: MutableState<ReviewDraft>) {
   state.value = draft.copy(sending = true, error = null)
   // A blank or non-numeric amount becomes null, which also leaves the balance null.
   val amount = draft.amount.trim().toDoubleOrNull()
   var balance: Double? = null
   val total = payment.total
   if (total != null && amount != null) {
      // Remaining balance never drops below zero
      balance = (total - amount).coerceAtLeast(0.0)
   }
   val remaining = balance
   val remainingValue = remaining ?: 0.0
   // accessNow is sent only while something is still owed. For example, total 100 and amount 30
   // leave 70, so it is sent. An amount of 120 leaves 0, so null is sent.
   val enrollResult = repository.approve(payment.id, StaffApproveBody(draft.txn.trim(), amount, remaining, if (remainingValue > 0.0) draft.accessNow else null))
   if (enrollResult is EnrollResult.EnrollSuccess) {
      actions.back()
   } else if (enrollResult is EnrollResult.EnrollFailure) {
      val message = enrollResult.message ?: "Could not approve"
      state.value = state.value.copy(sending = false, error = message)
   } else {
      state.value = state.value.copy(sending = false)
   }
}
