package staff.ui

import androidx.compose.runtime.MutableState
import com.selvario.staff.EnrollRepository
import com.selvario.staff.EnrollRequest
import com.selvario.staff.StaffPlan
import com.selvario.staff.StaffProduct
import com.selvario.staff.StaffStudent
import enroll.EnrollResult.EnrollFailure
import enroll.EnrollResult.EnrollSuccess
import kotlinx.coroutines.CoroutineScope

/**
 * Submits a drafted enrollment through the repository.
 *
 * On success the draft records the new transaction id and whether the proof
 * photo was accepted; a "proof_needed" failure sends the form back to step 3
 * with the server's message.
 */
internal class EnrollSubmitCoroutine(
    private val draft: EnrollDraft,
    private val student: StaffStudent,
    private val product: StaffProduct,
    private val plan: StaffPlan,
    private val repository: EnrollRepository,
    private val holder: MutableState<EnrollDraft>,
) {
    /**
     * Marks the draft as sending and clears any earlier error, so a stale message is not shown
     * while the request runs.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        holder.value = draft.copy(sending = true, error = null)

        // Blank or whitespace-only due date, txn and note are sent as null rather than empty
        // strings; for example "  " becomes null.
        val result = repository.enroll(
            EnrollRequest(
                type = draft.type,
                studentId = student.id,
                productId = product.id,
                planId = plan.id,
                paidAmount = draft.getPaidAmount(),
                balanceAmount = draft.getBalanceAmount(),
                accessNow = draft.accessNow,
                dueDate = draft.dueDate.trim().ifBlank { null },
                method = draft.method,
                txn = draft.txn.trim().ifBlank { null },
                note = draft.note.trim().ifBlank { null },
                proof = draft.proof,
            ),
        )

        // Copies holder.value, not draft, so state changed during the request is kept; sending is
        // reset for every result. With no proof attached, proofSaved is true; otherwise only a
        // verified proof counts, and a missing answer gives false.
        holder.value = when (result) {
            is EnrollSuccess -> holder.value.copy(
                sending = false,
                done = true,
                transactionId = result.answer?.id,
                proofSaved = if (draft.proof != null) result.answer?.proof?.verified ?: false else true,
                error = null,
            )
            is EnrollFailure -> holder.value.copy(
                sending = false,
                // A missing proof photo sends the form back to step 3.
                step = if (result.code == "proof_needed") 3 else holder.value.step,
                error = result.message ?: "Could not enroll",
            )
            else -> holder.value.copy(sending = false)
        }
    }
}
