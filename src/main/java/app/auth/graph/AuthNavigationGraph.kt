/*
 * Builds the nested authentication navigation graph: each auth route type is bound to a screen
 * composable, and each screen's callbacks are turned into NavController calls. Forward moves go
 * through navigateTo, with arguments the screens collected (name, phone, email, session id,
 * password, verified flag) carried inside the route objects. Back callbacks pop one entry. Moving
 * on to home removes the entire auth graph from the back stack. The file-level monotonic mark is
 * the only mutable state, and only navigateThrottled reads and writes it.
 */
package app.auth.graph

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import app.onboard.OnBoardScreen
import auth.createpassword.CreatePasswordScreen
import forgotpassword.ForgotPasswordScreen
import auth.login.LoginWithPhoneScreen
import auth.otp.OTPScreen
import auth.signup.SignUpScreen
import com.selvario.auth.navigation.AuthGraphRoute
import com.selvario.auth.navigation.CreatePassword
import com.selvario.auth.navigation.ForgotPassword
import com.selvario.auth.navigation.OTP
import com.selvario.auth.navigation.SignInRoute
import com.selvario.auth.navigation.SignUpRoute
import com.selvario.auth.navigation.WelcomeRoute
import com.selvario.home.navigation.HomeRoute
import kotlin.time.TimeSource

private val monotonicClock = TimeSource.Monotonic
/**
 * JVM file-level initialisation sets this mark on first use of this file, such as the first
 * authGraph call, so a throttled request within its interval of that moment is dropped.
 */
private var lastThrottledMark = monotonicClock.markNow()
/**
 * Must be called from a NavHost (or other NavGraphBuilder) block, and navController must be that
 * host's controller, or the route lookups below fail.
 */
fun NavGraphBuilder.authGraph(navController: NavController) {
    // The graph opens on SignInRoute, which shows OnBoardScreen. WelcomeRoute shows the sign-up
    // form and SignUpRoute the log-in form (see com.selvario.auth.navigation).
    navigation<AuthGraphRoute>(
        startDestination = SignInRoute
    ) {
        composable<SignInRoute> {
            OnBoardScreen(
                goSignUpScreen = { navigateToWelcome(navController) },
                goSignInScreen = { navigateToSignUp(navController) }
            )
        }
        composable<WelcomeRoute> {
            SignUpScreen(
                goCreatePasswordScreen = { fullName, phone, email ->
                    navigateToCreatePassword(navController, fullName, phone, email)
                },
                goSystemBack = {
                    popBackStack(navController)
                }
            )
        }
        composable<SignUpRoute> {
            LoginWithPhoneScreen(
                goForgotPasswordScreen = { phone, email ->
                    navigateToForgotPassword(navController, phone, email)
                },
                goSignUpScreen = {
                    navigateToWelcomeAlt(navController)
                },
                goMainActivity = {
                    navigateToHomeGraph(navController)
                },
                goSystemBack = {
                    navigateBack(navController)
                }
            )
        }
        composable<CreatePassword> {
            CreatePasswordScreen(
                goOTPScreen = { sessionId, fullName, email, mobileNumber, newPassword, verified ->
                    navigateToOtp(navController, sessionId, fullName, email, mobileNumber, newPassword, verified)
                },
                goSystemBack = {
                    popBackStackFromOtp(navController)
                }
            )
        }
        composable<OTP> {
            OTPScreen(
                goMainActivity = {
                    navigateToHomeWithPopUp(navController)
                },
                goSystemBack = {
                    popBackStackToRoot(navController)
                }
            )
        }
        composable<ForgotPassword> {
            ForgotPasswordScreen(
                goCreatePasswordScreen = { fullName, mobileNumber, email ->
                    navigateToCreatePasswordVerified(navController, fullName, mobileNumber, email)
                },
                goSystemBack = {
                    popBackStackFromReset(navController)
                }
            )
        }
    }
}

/**
 * launchSingleTop reuses the top entry when it already is this route, so a double tap on the same
 * button does not stack two copies. restoreState brings back state saved for that destination by
 * an earlier pop with saveState.
 */
fun <T : Any> navigateTo(navController: NavController, route: T) {
    navController.navigate(route) {
        launchSingleTop = true
        restoreState = true
    }
}

// Ignores navigation requests that arrive within `interval` milliseconds of the last accepted one.
fun <T : Any> navigateThrottled(navController: NavController, route: T, interval: Long = 400L) {
    // The monotonic source is unaffected by wall-clock changes. Example: last accepted at 0 ms,
    // calls at 250 ms are ignored (250 < 400), and a call at 450 ms is accepted and becomes the
    // new mark.
    val now = monotonicClock.markNow()
    if ((now - lastThrottledMark).inWholeMilliseconds < interval) return
    // The mark moves before navigate runs, so a failing navigate still starts a new interval. The
    // mark is shared across every route and controller.
    lastThrottledMark = now
    navController.navigate(route) {
        restoreState = true
    }
}

private fun navigateToWelcome(navController: NavController) {
    navigateTo(navController, WelcomeRoute)
}

private fun navigateToSignUp(navController: NavController) {
    navigateTo(navController, SignUpRoute)
}


private fun navigateToWelcomeAlt(navController: NavController) {
    navigateTo(navController, WelcomeRoute)
}


private fun navigateToForgotPassword(navController: NavController, phone: String, email: String) {
    navigateTo(navController, ForgotPassword(phone, email))
}

private fun navigateToCreatePassword(navController: NavController, fullName: String, phone: String, email: String) {
    navigateTo(navController, CreatePassword(fullName, phone, email))
}

private fun navigateToCreatePasswordVerified(navController: NavController, fullName: String, phone: String, email: String) {
    // Same route type as sign-up, but verified = true lets CreatePasswordScreen tell the reset
    // flow from the sign-up flow.
    navigateTo(navController, CreatePassword(fullName, phone, email, true))
}

private fun navigateToOtp(
    navController: NavController,
    sessionId: String,
    fullName: String?,
    email: String?,
    mobileNumber: String?,
    newPassword: String?,
    verified: Boolean
) {
    // The nullable fields pass through unchanged, so OTPScreen has to cope with any of them being
    // null.
    navigateTo(navController, OTP(sessionId, fullName, email, mobileNumber, newPassword, verified))
}

private fun popBackStack(navController: NavController) {
    // Pops only the top entry; the Boolean saying whether anything was popped is discarded.
    navController.popBackStack()
}

private fun navigateBack(navController: NavController) {
    navController.popBackStack()
}

private fun popBackStackFromOtp(navController: NavController) {
    navController.popBackStack()
}

private fun popBackStackToRoot(navController: NavController) {
    navController.popBackStack()
}

private fun popBackStackFromReset(navController: NavController) {
    navController.popBackStack()
}

private fun navigateToHomeGraph(navController: NavController) {
    navController.navigate(HomeRoute) {
        // Inclusive popUpTo removes AuthGraphRoute and every auth screen above it, so pressing
        // back on home leaves the app instead of returning to login.
        popUpTo(AuthGraphRoute) { inclusive = true }
    }
}

private fun navigateToHomeWithPopUp(navController: NavController) {
    navController.navigate(HomeRoute) {
        popUpTo(AuthGraphRoute) { inclusive = true }
    }
}
