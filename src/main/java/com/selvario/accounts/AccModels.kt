package com.selvario.accounts

import app.accounts.ui.ClaimForm
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * What the signed-in staff member may do with expense claims. [drafts] are the unsent claims kept
 * on this device (the store sets them; the server does not send them).
 */
@Serializable
data class AccStatus(
    val active: Boolean = false,
    val canSubmit: Boolean = false,
    val canApprove: Boolean = false,
    val currency: String = "",
    val waiting: Int = 0,
    val calendar: String = "AD",
    val timezone: String = "",
    @Transient val draftList: List<AccDraft> = emptyList(),
) {
    fun isActive(): Boolean = active

    /** Approvers get the "Waiting for me" section. */
    fun isWaiting(): Boolean = canApprove

    fun waitingCount(): Int = waiting

    fun drafts(): List<AccDraft> = draftList
}

/** One claim in a list (mine, or waiting for my approval). */
@Serializable
data class AccClaimRow(
    val id: String,
    val date: String = "",
    val chargeType: String = "",
    val description: String? = null,
    val amount: Long = 0,
    val currency: String = "",
    val status: String = "",
    val staffName: String = "",
    val createdAt: String = "",
    val createdBy: String = "",
    val note: String = "",
    val billCount: Int = 0,
    val rejectionReason: String = "",
) {
    val key: String get() = id
    val category: String get() = chargeType
}

@Serializable
data class AccClaimPage(val items: List<AccClaimRow> = emptyList(), val hasMore: Boolean = false)

@Serializable
data class AccPayment(val date: String, val amount: Long)

@Serializable
data class AccBill(val id: String, val mimeType: String? = null)

/** One claim with all its facts, payments and bills. */
@Serializable
data class AccClaim(
    val id: String,
    val kind: String = "claim",
    val status: String = "",
    val title: String = "",
    val amount: Long = 0,
    val currency: String = "",
    val spentAmount: Long = 0,
    val spentCurrency: String = "",
    val institute: String = "",
    val reference: String = "",
    val rejectionReason: String = "",
    val payments: List<AccPayment> = emptyList(),
    val remaining: Long = 0,
    val bills: List<AccBill> = emptyList(),
    val isClaimed: Boolean = true,
    val enteredBy: String = "",
    val purpose: String = "",
    val vendor: String = "",
    val billNo: String = "",
    val tax: Long = 0,
    val withheld: Long = 0,
    val number: String = "",
    val sentAt: String = "",
    val decidedBy: String = "",
    val canDecide: Boolean = false,
) {
    val billCount: Int get() = bills.size
}

/** An expense head a claim is booked under, grouped by section. */
@Serializable
data class AccHead(val id: String, val name: String, val section: String = "")

@Serializable
data class AccHeads(val items: List<AccHead> = emptyList())

@Serializable
data class AccBillLink(val url: String)

/** A claim kept on this device until it is sent. */
data class AccDraft(
    val id: String,
    val form: ClaimForm,
    val sendError: String = "",
    val sendCount: Int = 0,
) {
    val date: String get() = form.day
    val chargeType: String get() = form.headName
    val remark: String? get() = form.note.ifBlank { null }
    val amount: Long get() = AccFormat.parseAmount(form.amount)
    val isComplete: Boolean get() = amount > 0 && form.day.isNotBlank() && form.headId.isNotBlank()
}

/**
 * A list or item as the screens see it: still loading (maybe with what was read before), read,
 * or failed (maybe keeping what was read before).
 */
sealed class ClaimsState<out T> {
    abstract val data: T?
    abstract val failed: Boolean
    abstract val error: String?

    class Loading<T>(override val data: T? = null) : ClaimsState<T>() {
        override val failed: Boolean get() = false
        override val error: String? get() = null
    }

    class Ready<T>(override val data: T) : ClaimsState<T>() {
        override val failed: Boolean get() = false
        override val error: String? get() = null
    }

    class Error<T>(override val error: String?, override val data: T? = null) : ClaimsState<T>() {
        override val failed: Boolean get() = true
    }

    val value: T? get() = data

    /** Data kept from an earlier read while the newest could not be had. */
    val isStale: Boolean get() = this is Error && data != null

    fun data(): T? = data

    fun value(): T? = data

    fun failed(): Boolean = failed

    fun hasError(): Boolean = failed

    fun errorMessage(): String? = error

    fun isLoading(): Boolean = this is Loading

    /** A read that went after data already shown. */
    fun isRefreshing(): Boolean = this !is Ready && data != null

    /** What can be shown now, read or kept. */
    fun settled(): T? = data
}

typealias HeadsState = ClaimsState<List<AccHead>>

/** The answer of a store call. [errorCode] is the server's HTTP status; null when it was not reached. */
data class AccResult<out T>(
    val data: T? = null,
    val errorCode: Int? = null,
    val errorMessage: String? = null,
) {
    val isSuccess: Boolean get() = errorMessage == null
}
