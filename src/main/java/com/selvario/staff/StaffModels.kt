package com.selvario.staff

import kotlinx.serialization.Serializable

/** A payment proof a student sent; [total] is what the plan costs, [amount] what the student says was paid. */
@Serializable
data class StaffPayment(
    val id: String,
    val studentName: String? = null,
    val detail: String? = null,
    val sentAt: String? = null,
    val total: Double? = null,
    val amount: Double? = null,
    val txn: String? = null,
    val proofUrl: String? = null,
    val status: String = "waiting",
)

@Serializable
data class StaffApproveBody(val txn: String, val amount: Double?, val balance: Double?, val accessNow: Boolean?)

@Serializable
data class StaffStudent(val id: String, val name: String, val phone: String? = null)

@Serializable
data class StaffPlan(val id: String, val name: String, val price: Double? = null)

/** A course or package that can be sold, with its plans. */
@Serializable
data class StaffProduct(val id: String, val title: String, val kind: String = "course", val plans: List<StaffPlan> = emptyList())

@Serializable
data class EnrollRequest(
    val type: String,
    val studentId: String,
    val productId: String,
    val planId: String,
    val paidAmount: Double?,
    val balanceAmount: Double?,
    val accessNow: Boolean,
    val dueDate: String?,
    val method: String,
    val txn: String?,
    val note: String?,
    @kotlinx.serialization.Transient val proof: ByteArray? = null,
)

@Serializable
data class EnrollProof(val verified: Boolean = false, val transactionId: String? = null)

@Serializable
data class EnrollAnswer(val id: String? = null, val proof: EnrollProof? = null)

@Serializable
data class MeetingLink(val url: String)

@Serializable
data class MeetingStart(val links: List<MeetingLink>? = null)

/** A class on the teacher's timetable; [start] and [end] are ISO instants. */
@Serializable
data class StaffClass(val id: String, val title: String, val start: String, val end: String, val room: String? = null)

@Serializable
data class StaffCourse(
    val id: String,
    val title: String,
    val kind: String = "course",
    val studentCount: Int = 0,
    val taughtByMe: Boolean = false,
    val published: Boolean = true,
    val sharePercent: Double? = null,
    val hasShare: Boolean = false,
)

/** A test with papers waiting to be checked. */
@Serializable
data class StaffTestWaiting(val testId: String, val title: String, val waiting: Int = 0, val late: Int = 0, val oldestAt: String? = null) {
    fun b(): String = title
    fun c(): Int = waiting
    fun d(): Int = late
    fun e(): String? = oldestAt
}

/** One handed-in paper of a test. */
@Serializable
data class StaffQueueRow(
    val id: String,
    val student: StaffStudent? = null,
    val handedInAt: String? = null,
    val isLate: Boolean = false,
    val status: String = "submitted",
    val score: Double? = null,
    val maxScore: Double? = null,
    val checkerName: String? = null,
)

/** A sale (or refund) of the staff member's share, or a payout; amounts in the currency of the list. */
@Serializable
data class StaffPayout(
    val id: String,
    val note: String? = null,
    val date: String? = null,
    val status: String? = null,
    val kind: String? = null,
    val share: Double = 0.0,
    val taxAdded: Double = 0.0,
    val taxHeld: Double = 0.0,
    val charges: Double = 0.0,
    val amount: Double = 0.0,
) {
    fun b(): String? = note
    fun c(): String? = date
    fun d(): String? = status
    fun e(): String? = kind
    fun f(): Double = share
    fun g(): Double = taxAdded
    fun h(): Double = taxHeld
    fun i(): Double = charges
    fun j(): Double = amount
}

@Serializable
data class StaffPage<T>(val items: List<T> = emptyList(), val hasMore: Boolean = false, val currency: String = "NPR")

/** A list being loaded: [items] stay while a reload runs or after one fails. */
data class StaffList<T>(val items: List<T> = emptyList(), val loading: Boolean = true, val failed: Boolean = false, val hasMore: Boolean = false)

/** How long ago [iso] was, from [now] (ms): "just now", "5 min ago", "3 h ago", "2 d ago". */
fun ago(iso: String?, now: Long): String {
    val at = StaffDates.a(iso) ?: return "some time ago"
    val minutes = (now - at) / 60_000
    return when {
        minutes < 1 -> "just now"
        minutes < 60 -> "$minutes min ago"
        minutes < 60 * 24 -> "${minutes / 60} h ago"
        else -> "${minutes / (60 * 24)} d ago"
    }
}

/** A score without a needless ".0": 7.0 -> "7", 7.5 -> "7.5". */
fun score(value: Double): String = if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
