/*
 * Lets callers reach drawables and strings through one Res object: drawable getters extend the
 * Drawables object, and string getters extend the empty Res.string object, each name returning a
 * key from ResourceKeys.StringKey.
 */
package resources

import app.resources.ResourceKeys
import app.resources.getContinue
import app.resources.getOtp
import app.resources.getResendScreen
import app.resources.getSelectPaymentMethod
import app.resources.getVerifyYourPhoneNumber
import app.resources.getVerifyYourPhoneNumberDescription
import app.resources.getCreatePassword
import app.resources.getSecureYourAccount
import app.resources.getSecureYourAccountDescription
import org.jetbrains.compose.resources.StringResource

/** Receiver of the drawable accessors (app/drawables/AppDrawables.kt and below). */
object Drawables

/** Generated-style entry point: `Res.drawable.x` and `Res.string.x`. */
object Res {
    /**
     * Points at the Drawables object, so the accessor getters resolve on Res.drawable.
     */
    val drawable: Drawables = Drawables

    /**
     * Lowercase and empty, it serves only as the receiver of the string getters.
     */
    object string
}

/**
 * These three names give one and the same key.
 */
val Res.string.`continue`: StringResource get() = ResourceKeys.StringKey.getContinue
val Res.string.continueString: StringResource get() = ResourceKeys.StringKey.getContinue
val Res.string.continue_label: StringResource get() = ResourceKeys.StringKey.getContinue
val Res.string.otp: StringResource get() = ResourceKeys.StringKey.getOtp
/**
 * resend_otp_in reads the resend screen key, and payment_title the payment method key.
 */
val Res.string.resend_otp_in: StringResource get() = ResourceKeys.StringKey.getResendScreen
val Res.string.payment_title: StringResource get() = ResourceKeys.StringKey.getSelectPaymentMethod
val Res.string.verifyYourPhoneNumber: StringResource get() = ResourceKeys.StringKey.getVerifyYourPhoneNumber
val Res.string.verifyYourPhoneNumberDescription: StringResource get() = ResourceKeys.StringKey.getVerifyYourPhoneNumberDescription
val Res.string.createPassword: StringResource get() = ResourceKeys.StringKey.getCreatePassword
val Res.string.secureYourAccount: StringResource get() = ResourceKeys.StringKey.getSecureYourAccount
val Res.string.secureYourAccountDescription: StringResource get() = ResourceKeys.StringKey.getSecureYourAccountDescription
