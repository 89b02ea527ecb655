/*
 * Keeps an editable copy of one employee record in Compose state and builds a change request
 * holding only what differs. Fields are seeded from the HrEmployee taken from HrMe. The UI then
 * writes to these state holders. buildChange trims each value and sets it to null wherever it
 * equals the stored value. Personal fields are read through lookupPersonalField both when seeded
 * and when compared.
 */
package app.calendar

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.selvario.hr.HrBankInput
import com.selvario.hr.HrChange
import com.selvario.hr.HrContact
import com.selvario.hr.HrEmployee
import com.selvario.hr.HrMe

/**
 * The staff's editable answers, seeded from their own record, and the change
 * request built out of them.
 */
class HrChangeDraft(me: HrMe) {
    /**
     * This is the fixed baseline: buildChange compares every edited value against this record, and
     * edits are never written back into it.
     */
    private val employee: HrEmployee = me.a()

    var fullName by mutableStateOf(employee.d())
    var nickname by mutableStateOf(employee.e())
    var phone by mutableStateOf(employee.phone)
    var email by mutableStateOf(employee.email)
    val personalFields: Map<String, MutableState<String>> =
        personalFieldKeys.associateWith { mutableStateOf(lookupPersonalField(employee, it)) }
    /**
     * The copy starts with the elements of employee.t(), so adding or removing rows does not
     * change the list that serves as the baseline.
     */
    val contacts = mutableStateListOf<HrContact>().apply { addAll(employee.t()) }
    var bankName by mutableStateOf("")
    var branchName by mutableStateOf("")
    var accountHolderName by mutableStateOf("")
    var accountNumber by mutableStateOf("")

    /** Null when nothing was actually changed. */
    fun buildChange(): HrChange? {
        // For example, a stored null gender reads as "". An untouched empty gender is then
        // dropped, while "  O " is trimmed to "O" and kept.
        val personal = personalFields
            .filter { it.value.value.trim() != lookupPersonalField(employee, it.key) }
            .mapValues { it.value.value.trim() }
        // Rows whose a() and c() are both blank are dropped before the list is compared with
        // employee.t().
        val filledContacts = contacts.filterNot { it.a().isBlank() && it.c().isBlank() }
        // The bank fields start empty, so they have no baseline. Bank data is sent only when
        // accountNumber is non-blank, which means names typed without an account number are
        // discarded.
        val change = HrChange(
            fullName = fullName.trim().takeIf { it != employee.d() },
            nickname = nickname.trim().takeIf { it != employee.e() },
            phone = phone.trim().takeIf { it != employee.phone },
            email = email.trim().takeIf { it != employee.email },
            personal = personal.ifEmpty { null },
            emergencyContacts = filledContacts.takeIf { it != employee.t() },
            bank =
                if (accountNumber.isBlank()) null
                else HrBankInput(
                    bankName.trim(),
                    branchName.trim(),
                    accountHolderName.trim(),
                    accountNumber.trim(),
                ),
        )
        // The result is null when every field matched, meaning the change equals an HrChange built
        // with no arguments.
        return change.takeIf { it != HrChange() }
    }

    companion object {
        /**
         * These keys must match the branches of lookupPersonalField, because any other key falls
         * through to the else branch. Their order is also the iteration order of personalFields.
         */
        private val personalFieldKeys = listOf(
            "gender", "dob", "maritalStatus", "bloodGroup", "nationality",
            "fatherName", "motherName", "grandfatherName", "spouseName",
            "personalEmail", "permanentAddress", "currentAddress",
        )

        /** The stored value of one personal field; gender, dob and marital status fall back to "". */
        fun lookupPersonalField(employee: HrEmployee, key: String): String {
            val personal = employee.s()
            return when (key) {
                "gender" -> personal.a() ?: ""
                "dob" -> personal.b() ?: ""
                "maritalStatus" -> personal.c() ?: ""
                "bloodGroup" -> personal.d()
                "nationality" -> personal.e()
                "fatherName" -> personal.f()
                "motherName" -> personal.g()
                "grandfatherName" -> personal.h()
                "spouseName" -> personal.i()
                "personalEmail" -> personal.j()
                "permanentAddress" -> personal.k()
                else -> personal.l() // "currentAddress"
            }
        }
    }
}
