package com.selvario.models

import kotlinx.serialization.Serializable

/** A way to pay offered for an item (GET api/payments/gateways): its channel names the kind. */
@Serializable
data class PaymentGateway(
    val channel: String? = null,
    val displayName: String? = null,
    val contactNumber: String? = null,
    val manualInstructions: String? = null,
    val manualChannels: List<ManualPaymentChannel>? = null,
)

/** The price to pay: [amount] now, [originalAmount] before an [offer]. */
@Serializable
data class PaymentPrice(
    val amount: Double? = null,
    val originalAmount: Double? = null,
    val currency: String? = null,
    val offer: PaymentOffer? = null,
)

/** An offer's dates, ISO-8601 instants. */
@Serializable
data class PaymentOffer(
    val startDateTime: String? = null,
    val endDateTime: String? = null,
)

/** The kinds of gateway the payment screen knows, by their channel names. */
enum class PaymentChannelType(val channel: String) {
    ESEWA("esewa"), KHALTI("khalti"), FREE("free"), WHATSAPP("whatsapp"), CALL("call"),
    APPLE("apple"), RAZORPAY("razorpay"), MANUAL("manual");

    companion object {
        fun fromChannel(channel: String?): PaymentChannelType? =
            entries.firstOrNull { it.channel.equals(channel, ignoreCase = true) }
    }
}

/** One account a manual payment can be sent to; [type] says which details it carries. */
@Serializable
data class ManualPaymentChannel(
    val id: String,
    val type: String? = null,
    val label: String? = null,
    val name: String? = null,
    val enabled: Boolean? = null,
    val bankDetails: BankDetails? = null,
    val esewaDetails: WalletDetails? = null,
    val khaltiDetails: WalletDetails? = null,
    val qrImageDetails: InstructionDetails? = null,
    val otherDetails: InstructionDetails? = null,
) {
    @Serializable
    data class BankDetails(
        val bankName: String? = null,
        val branch: String? = null,
        val accountName: String? = null,
        val accountNumber: String? = null,
        val swiftCode: String? = null,
        val ifscCode: String? = null,
    )

    @Serializable
    data class WalletDetails(
        val esewaId: String? = null,
        val khaltiId: String? = null,
        val accountId: String? = null,
        val accountName: String? = null,
    )

    @Serializable
    data class InstructionDetails(
        val instructions: String? = null,
        val description: String? = null,
        val imageUrl: String? = null,
        val caption: String? = null,
    )
}

/** The eSewa sheet's order; [createdAt] tells two orders apart. */
data class EsewaPaymentRequest(
    val createdAt: Long,
    val merchantId: String,
    val secretKey: String,
    val amount: String,
    val productName: String,
    val productId: String,
    val callbackUrl: String,
)

/** The Apple purchase sheet's order. */
data class ApplePurchaseRequest(val createdAt: Long, val purchaseOrderId: String, val appleProductId: String)
