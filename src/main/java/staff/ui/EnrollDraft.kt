/*
 * Holds the state of a step-by-step student enrollment form as an immutable data class. Payment
 * amounts are kept as raw text, and the helper methods parse them only when needed.
 */
package staff.ui

import com.selvario.staff.StaffPlan
import com.selvario.staff.StaffProduct
import com.selvario.staff.StaffStudent

/**
 * Draf borang pendaftaran pelajar, langkah demi langkah.
 */
data class EnrollDraft(
    val step: Int = 1,
    val student: StaffStudent? = null,
    val type: String = "course",
    val product: StaffProduct? = null,
    val plan: StaffPlan? = null,
    val paid: String = "",
    val balance: String = "",
    val accessNow: Boolean = false,
    val dueDate: String = "",
    val method: String = "manual",
    val txn: String = "",
    val note: String = "",
    val proof: ByteArray? = null,
    val sending: Boolean = false,
    val error: String? = null,
    val done: Boolean = false,
    val transactionId: String? = null,
    val proofSaved: Boolean = true,
) {
    /**
     * Trims and parses the paid text, giving null for blank or non-numeric input. For example, "
     * 150.5 " gives 150.5, while "" gives null, so hasPositiveAmount falls back to the plan price.
     */
    fun getPaidAmount(): Double? = paid.trim().toDoubleOrNull()
    /**
     * Parses the balance the same way, so "abc" gives null instead of throwing.
     */
    fun getBalanceAmount(): Double? = balance.trim().toDoubleOrNull()
    // Jumlah dibayar, atau harga pelan jika kosong, mesti melebihi sifar
    fun hasPositiveAmount(): Boolean = (getPaidAmount() ?: plan?.price ?: 0.0) > 0.0
}
