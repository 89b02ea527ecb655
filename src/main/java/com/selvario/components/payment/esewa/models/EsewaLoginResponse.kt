package com.selvario.components.payment.esewa.models

import kotlinx.serialization.Serializable

/** The eSewa account and the order's figures, as eSewa shows them after the log-in. */
@Serializable
data class EsewaLoginResponse(
    val esewaId: String? = null,
    val merchantName: String? = null,
    val balance: String? = null,
    val amount: String? = null,
    val serviceCharge: String? = null,
    val cashback: String? = null,
)
