/*
 * Starts BackendStub on a free port, points the app at it through the selvario.api.url system
 * property, and composes App() inside a Koin application, then waits for a test tag that shows
 * where the app chose to start. For the signed-in case, a separate client logs in first and the
 * session is stored with FileStorage before App() starts. The finally block undoes every global
 * piece of setup, so the next test can start BackendStub, Koin and the property again.
 */
package com.selvario

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import di.appModules
import java.io.File
import kotlin.test.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import com.selvario.session.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import org.koin.core.context.stopKoin
import network.AuthApi
import network.createPrimaryClient
import storage.FileStorage
import stubs.BackendStub

/** App() asks the server where to start: onboarding for a new user, home for a signed-in one. */
@OptIn(ExperimentalTestApi::class)
class AppTest {

    @TempDir
    lateinit var dir: File

    /** Starts the stand-in, optionally signs in first, composes App() and waits for [tag]. */
    private fun openAppAndWaitFor(tag: String, signIn: Boolean) {
        // Port 0 lets the operating system pick a free port; stub.port reads back the one chosen.
        val stub = BackendStub.start(0)
        // Set before any client is created, so that both the login below and App() call this
        // backend.
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        try {
            // Storage is rooted in the temp directory, so a session stored by one test is not seen
            // by the other.
            FileStorage.init("app-test", dir)
            if (signIn) {
                val client = createPrimaryClient(UserSession())
                runBlocking { AuthApi(client, UserSession()).login("9800000001", null, "asha@1234") }
                // The login's client is closed before App() starts.
                client.close()
            }
            runComposeUiTest {
                // A lifecycle owner forced to RESUMED lets lifecycle-aware code in App() run as it
                // would in a visible window.
                val host = object : LifecycleOwner {
                    val registry = LifecycleRegistry.createUnsafe(this)
                    override val lifecycle: Lifecycle get() = registry
                }
                host.registry.currentState = Lifecycle.State.RESUMED
                setContent {
                    CompositionLocalProvider(LocalLifecycleOwner provides host) {
                        // KoinApplication starts a global Koin context with appModules; stopKoin
                        // in the finally block ends it so the next test can start one again.
                        KoinApplication(application = { modules(appModules) }) { App() }
                    }
                }
                waitUntil(timeoutMillis = 30_000) {
                    onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()
                }
            }
        } finally {
            stopKoin()
            // resetMain restores Dispatchers.Main in case the composed app replaced it.
            Dispatchers.resetMain()
            stub.stop()
            // Cleared so that the backend address does not carry over into other tests.
            System.clearProperty("selvario.api.url")
        }
    }

    @Test
    fun `a new user is taken from the splash to onboarding`() {
        openAppAndWaitFor("onboard_create_account_button", signIn = false)
    }

    @Test
    fun `a stored valid session is taken to the home screen`() {
        openAppAndWaitFor("tab_HOME", signIn = true)
    }
}
