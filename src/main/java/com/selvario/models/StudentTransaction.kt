package com.selvario.models

import kotlinx.serialization.Serializable

/**
 * One payment the student made or tried (a course, test series, audio book): its status is "paid",
 * "failed" or "pending_review" (a manual payment the office still checks).
 */
@Serializable
data class StudentTransaction(
    val id: String,
    val title: String? = null,
    val itemType: String? = null,
    val amount: Double? = null,
    val currency: String? = null,
    val channel: String? = null,
    val status: String? = null,
    val referenceId: String? = null,
    val createdAt: String? = null,
)

/** A page of the student's transactions, newest first. */
@Serializable
data class StudentTransactionPage(
    val items: List<StudentTransaction> = emptyList(),
    val hasMore: Boolean = false,
)

/** One line of an invoice; a discount is a negative amount. */
@Serializable
data class InvoiceLine(
    val label: String? = null,
    val amount: Double? = null,
)

/** The invoice of a completed payment. */
@Serializable
data class TransactionInvoice(
    val transactionId: String? = null,
    val number: String? = null,
    val issuedTo: String? = null,
    val issuedAt: String? = null,
    val currency: String? = null,
    val lines: List<InvoiceLine> = emptyList(),
    val total: Double? = null,
)
