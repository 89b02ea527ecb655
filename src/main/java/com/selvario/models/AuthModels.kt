package com.selvario.models

import kotlinx.serialization.Serializable

/** Sign-in by phone or by email, with the password. */
@Serializable
data class LoginRequest(
    val phone: String? = null,
    val email: String? = null,
    val password: String,
    val device: DeviceEntry? = null,
)

/** A new account; the server answers with an [OtpSessionResponse] and sends the code. */
@Serializable
data class SignUpRequest(
    val fullName: String,
    val phone: String,
    val email: String,
    val password: String,
)

/** Asks for a reset code for the account with this phone or email. */
@Serializable
data class ForgotPasswordRequest(
    val phone: String? = null,
    val email: String? = null,
)

/** A code waiting to be checked: its session, length, resend wait and where it went. */
@Serializable
data class OtpSessionResponse(
    val sessionId: String,
    val purpose: String? = null,
    val otpLength: Int = 6,
    val resendInSeconds: Int = 0,
    val expiresInSeconds: Int = 0,
    val sentTo: String? = null,
)

@Serializable
data class OtpVerifyRequest(
    val sessionId: String,
    val otp: String,
    val device: DeviceEntry? = null,
)

@Serializable
data class OtpResendRequest(
    val sessionId: String,
)

@Serializable
data class SetPasswordRequest(
    val password: String,
)

/** A signed-in session: the bearer token, when it ends (epoch milliseconds) and the user. */
@Serializable
data class AuthResponse(
    val token: String,
    val expiresAt: Long,
    val user: UserProfile? = null,
)

/** A plain confirmation. */
@Serializable
data class MessageResponse(
    val message: String? = null,
)
