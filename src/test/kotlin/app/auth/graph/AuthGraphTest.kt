/*
 * Hosts the auth graph in a NavHost that starts at AuthRoute, with a plain text screen for
 * HomeRoute. openGraph runs the given steps against the nav controller. It returns the final
 * destination's route with its package prefix cut off, so tests can compare it with a class's
 * simple name. The tests tap the two onboarding buttons, navigate with route values directly, and
 * follow the log-in form's forgot-password link.
 */
package app.auth.graph

import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.auth.di.authModule
import app.style.AppTheme
import com.selvario.auth.navigation.AuthRoute
import com.selvario.auth.navigation.CreatePassword
import com.selvario.auth.navigation.ForgotPassword
import com.selvario.auth.navigation.OTP
import com.selvario.auth.navigation.SignUpRoute
import com.selvario.auth.navigation.WelcomeRoute
import com.selvario.home.navigation.HomeRoute
import network.networkModule
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import storage.FileStorage
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals

/** Onboarding opens the auth graph; its two buttons lead to sign-up and to log-in. */
@OptIn(ExperimentalTestApi::class)
class AuthGraphTest {

    @TempDir
    lateinit var dir: File

    /**
     * Taps the node with the given test tag and returns the route where the graph ends up.
     */
    private fun openAndClick(tag: String): String? = openGraph { onNodeWithTag(tag).performClick() }

    private fun openGraph(steps: ComposeUiTest.(NavHostController) -> Unit): String? {
        // Set inside the UI test and returned after invokeAndWait, which blocks until the block
        // has run.
        var route: String? = null
        // On the Swing thread, the app's main thread, which the back-stack entries' lifecycles
        // require.
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
            // FileStorage is set up on the temp dir before setContent builds the Koin modules.
            FileStorage.init("auth-graph-test", dir)
            lateinit var nav: NavHostController
            // A resumed host, as the app's window gives, so the back-stack entries move through
            // their lifecycle.
            val host = object : LifecycleOwner {
                // createUnsafe builds a registry without LifecycleRegistry's main-thread checks.
                val registry = LifecycleRegistry.createUnsafe(this)
                override val lifecycle: Lifecycle get() = registry
            }
            host.registry.currentState = Lifecycle.State.RESUMED
            setContent {
                CompositionLocalProvider(LocalLifecycleOwner provides host) {
                    KoinApplication(application = { modules(networkModule, authModule) }) {
                        AppTheme {
                            // nav is assigned during composition, so steps may use it only after
                            // setContent has run.
                            nav = rememberNavController()
                            NavHost(nav, startDestination = AuthRoute) {
                                authGraph(nav)
                                composable<HomeRoute> { Text("home") }
                            }
                        }
                    }
                }
            }
            steps(nav)
            waitForIdle()
            // Keeps the text after the last dot, so a route named with its package, such as
            // com.selvario.auth.navigation.OTP, becomes OTP. Any text following the class name
            // stays, which is why the later tests use startsWith.
            route = nav.currentDestination?.route?.substringAfterLast('.')
        } }
        return route
    }

    @Test
    fun `create an account opens sign-up`() {
        assertEquals(WelcomeRoute::class.simpleName, openAndClick("onboard_create_account_button"))
    }

    @Test
    fun `sign in opens log-in`() {
        assertEquals(SignUpRoute::class.simpleName, openAndClick("onboard_sign_in_button"))
    }

    @Test
    fun `screens opened with route values get them through their view models`() {
        openGraph { nav ->
            runOnIdle { nav.navigate(ForgotPassword(phone = "9800000001")) }
            // The phone passed in ForgotPassword must appear in a text field, which shows the
            // screen received the route value.
            onNode(hasSetTextAction() and hasText("9800000001", substring = true)).assertExists()
            runOnIdle { nav.navigate(CreatePassword("Nabin Rai", "9812345678", "nabin@example.org")) }
            // Lets the CreatePassword screen settle before the next navigation.
            waitForIdle()
            runOnIdle { nav.navigate(OTP("session-1", mobileNumber = "9812345678")) }
        }.let { assertEquals(true, it?.startsWith("OTP")) }
    }

    @Test
    fun `forgot password carries the phone typed on the log-in form`() {
        openGraph {
            onNodeWithTag("onboard_sign_in_button").performClick()
            waitForIdle()
            // The first text field on the log-in form takes the phone.
            onAllNodes(hasSetTextAction())[0].performTextInput("9800000001")
            // The link is matched by its text together with its click action.
            onNode(hasText("Forgot", substring = true) and hasClickAction()).performClick()
            waitForIdle()
            // The phone must arrive already filled in on the forgot-password screen.
            onNode(hasSetTextAction() and hasText("9800000001", substring = true)).assertExists()
        }.let { assertEquals(true, it?.startsWith("ForgotPassword")) }
    }
}
