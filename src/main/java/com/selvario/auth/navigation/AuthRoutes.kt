package com.selvario.auth.navigation

import kotlinx.serialization.Serializable

/*
 * The routes of the sign-in graph (app.auth.graph.authGraph). The names are the ones the graph and
 * App.kt use; each says which screen it opens.
 */

/** The sign-in graph itself; navigating to it opens its start, [SignInRoute]. */
@Serializable
object AuthGraphRoute

/** App.kt starts the NavHost here when nobody is signed in. */
typealias AuthRoute = AuthGraphRoute

/** The home graph navigates here after signing out. */
typealias AuthGraph = AuthGraphRoute

/** Onboarding (OnBoardScreen), the start of the graph. */
@Serializable
object SignInRoute

/** Sign-up form (SignUpScreen): full name, phone, email. */
@Serializable
object WelcomeRoute

/** Log in with phone or email and password (LoginWithPhoneScreen). */
@Serializable
object SignUpRoute

/**
 * Create password (CreatePasswordScreen). From sign-up it carries the new account's details; from
 * forgot password [fullName] is empty and [verified] is true (the account exists, its password is
 * reset).
 */
@Serializable
data class CreatePassword(
    val fullName: String = "",
    val phone: String = "",
    val email: String = "",
    val verified: Boolean = false,
)

/** Forgot password (ForgotPasswordScreen), with what the log-in form held. */
@Serializable
data class ForgotPassword(
    val phone: String? = null,
    val email: String? = null,
)

/**
 * Code check (OTPScreen) for the code the server sent for [sessionId]. [newPassword] is set only
 * for a reset ([verified]): it is stored once the code has signed the user in. A new account's
 * password went to the server with the sign-up itself.
 */
@Serializable
data class OTP(
    val sessionId: String,
    val fullName: String? = null,
    val email: String? = null,
    val mobileNumber: String? = null,
    val newPassword: String? = null,
    val verified: Boolean = false,
)
