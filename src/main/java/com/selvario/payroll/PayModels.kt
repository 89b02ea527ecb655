package com.selvario.payroll

import kotlinx.serialization.Serializable

// What the institute's server tells about the signed-in staff member's pay.

/** Whether pay shows in the app and what this person has. */
@Serializable
data class PayStatus(
    val isEmployee: Boolean = false,
    /** The institute shows pay in the app. */
    val isDisplay: Boolean = false,
    /** Pay is switched on for this person. */
    val isShow: Boolean = false,
    val currency: String = "",
    val hasIncentive: Boolean = false,
    val hasTeachingPay: Boolean = false,
    val advanceCount: Int = 0,
) {
    val enabled: Boolean get() = isDisplay && isShow
}

/** One load: its data, whether it runs, its error, and whether the data is an earlier copy. */
data class PayResult<T>(
    val data: T? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val stale: Boolean = false,
) {
    fun getOrNull(): T? = data
}

/** A load kept with the payslip id it belongs to. */
data class PayById<T>(val id: String? = null, val result: PayResult<T> = PayResult())

/** A load kept with the month it belongs to (null: the newest month). */
data class PayByMonth<T>(val month: String? = null, val result: PayResult<T> = PayResult())

/** One payslip in the list. */
@Serializable
data class PaySlipRow(
    val id: String,
    val month: String = "",
    val status: String = "",
    val startDate: String? = null,
    val endDate: String? = null,
    val postingDate: String? = null,
    val payPeriod: String? = null,
    val employeeName: String? = null,
    val rangeStart: Double = 0.0,
    val rangeEnd: Double = 0.0,
    val currency: String = "",
)

@Serializable
data class PaySlipPage(val items: List<PaySlipRow> = emptyList(), val hasMore: Boolean = false)

/** One earning or deduction line of a payslip. */
@Serializable
data class PayLine(val label: String, val amount: Double)

/** A payslip in full. */
@Serializable
data class PaySlip(
    val id: String,
    val month: String = "",
    val status: String = "",
    val employeeName: String? = null,
    val designation: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val postingDate: String? = null,
    val payPeriod: String? = null,
    val currency: String = "",
    val earnings: List<PayLine> = emptyList(),
    val deductions: List<PayLine> = emptyList(),
    val gross: Double = 0.0,
    val totalDeduction: Double = 0.0,
    val net: Double = 0.0,
    val workingDays: Double? = null,
    val paymentDays: Double? = null,
)

/** Pay of one month that comes from a plan (incentive or teaching pay). */
@Serializable
data class PayMonth(
    val month: String = "",
    val months: List<String> = emptyList(),
    val planName: String? = null,
    val currency: String = "",
    val lines: List<PayMonthLine> = emptyList(),
    val total: Double = 0.0,
    val isFinal: Boolean = false,
)

@Serializable
data class PayMonthLine(val label: String, val detail: String? = null, val count: Double? = null, val amount: Double)

/** An advance or loan and what is left of it. */
@Serializable
data class PayAdvance(
    val id: String,
    val kind: String = "advance",
    val title: String = "",
    val postingDate: String? = null,
    val amount: Double = 0.0,
    val paid: Double = 0.0,
    val balance: Double = 0.0,
    val monthlyDeduction: Double? = null,
    val status: String = "",
    val lastSlipId: String? = null,
)

@Serializable
data class PayAdvances(val items: List<PayAdvance> = emptyList(), val slipId: String? = null)

@Serializable
data class PayLink(val url: String)

/** The answer to a payslip PDF download. */
data class PayDownload(val ok: Boolean, val link: PayLink? = null, val message: String? = null)
