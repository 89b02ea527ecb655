/*
 * Registers the nested authentication navigation graph and two helpers for moving between typed
 * routes. buildAuthGraph maps each screen's callbacks to routes, so screens never touch the
 * NavController: forward moves go through navigateTo, backward moves pop the stack, and reaching
 * home clears the whole graph. navigateThrottled keeps one file-level mark shared by every caller.
 */
package app.authflow

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import createpassword.CreatePasswordScreen
import app.auth.login.LoginWithPhoneScreen
import app.onboard.OnBoardScreen
import auth.otp.OtpScreen
import auth.signup.SignUpScreen
import com.selvario.auth.navigation.ChapterBookmarkViewModel
import com.selvario.auth.navigation.ChapterInfo
import com.selvario.auth.navigation.CorrectionRequest
import com.selvario.auth.navigation.CreatePassword
import com.selvario.auth.navigation.ForgotPassword
import com.selvario.auth.navigation.OTP
import com.selvario.auth.navigation.PlayerState
import com.selvario.home.navigation.NowPlayingScreenKt
import forgotpassword.ForgotPasswordScreen
import kotlin.time.TimeSource

fun buildAuthGraph(graph: NavGraphBuilder, navController: NavController) {
    // The graph is entered through the CorrectionRequest route and opens on ChapterInfo; that
    // route is also the popUpTo target when leaving for home.
    graph.navigation<CorrectionRequest>(startDestination = ChapterInfo) {
        composable<ChapterInfo> {
            OnBoardScreen(
                onSignUpClick = {
                    navigateTo(navController, ChapterBookmarkViewModel)
                },
                onSignInClick = {
                    navigateTo(navController, PlayerState)
                }
            )
        }
        composable<ChapterBookmarkViewModel> {
            SignUpScreen(
                onNavigatePassword = { name, email, password ->
                    navigateTo(navController, CreatePassword(name, password, email))
                },
                onNavigateSignIn = {
                    navController.popBackStack()
                }
            )
        }
        composable<PlayerState> {
            LoginWithPhoneScreen(
                onForgotPassword = { email ->
                    navigateTo(navController, ForgotPassword(null, email))
                },
                onOpenHome = {
                    navController.navigate(NowPlayingScreenKt) {
                        // Inclusive popUpTo removes every auth entry, the graph's own entry
                        // included, so Back from home leaves the app instead of returning to
                        // login.
                        popUpTo(CorrectionRequest) { inclusive = true }
                    }
                },
                onSignUp = { navigateTo(navController, ChapterBookmarkViewModel) },
                onOpenProfile = { navController.popBackStack() }
            )
        }
        composable<CreatePassword> {
            CreatePasswordScreen(
                onNextClick = { name, email, password, date, referralCode,  shouldRequestVerification ->
                    navigateTo(navController, OTP(name, email, password, date, referralCode ,
                        shouldRequestVerification))
                },
                onNavigateBack = { navController.popBackStack() }
            )
        }
        composable<OTP> {
            OtpScreen(
                onNavigateBackSignIn = {
                    navController.navigate(NowPlayingScreenKt) {
                        popUpTo(CorrectionRequest) { inclusive = true }
                    }
                },
                onNavigateBackSignUp = { navController.popBackStack() }
            )
        }
        composable<ForgotPassword> {
            ForgotPasswordScreen(
                onNextClick = { userId, passwordToken, message ->
                    navigateTo(navController, CreatePassword(userId, message, passwordToken, true))
                },
                onNavigateBack = { navController.popBackStack() }
            )
        }
    }
}

// Drops the request when the previous one was less than minIntervalMs ago.
fun <T : Any> navigateThrottled(
    navController: NavController,
    route: T,
    minIntervalMs: Long = 400L
) {
    val now = clock.markNow()
    // Marks are monotonic, so wall-clock changes cannot skew the gap. With the default 400, a call
    // 250 ms after the last accepted one returns here; one at 450 ms proceeds and becomes the new
    // mark.
    if ((now - lastNavigationMark).inWholeMilliseconds < minIntervalMs) return
    lastNavigationMark = now
    navController.navigate(route) { restoreState = true }
}

fun <T : Any> navigateTo(
    navController: NavController,
    route: T
) {
    navController.navigate(route) {
        // A repeated tap does not stack a second copy of the destination already on top.
        launchSingleTop = true
        restoreState = true
    }
}

private val clock = TimeSource.Monotonic
/**
 * Set when the file is initialised, so a throttled call within minIntervalMs of that moment is
 * also dropped.
 */
private var lastNavigationMark = clock.markNow()
