/*
 * Checks that homeGraph's destinations, added to a NavHost beside a plain LibraryRoute, receive
 * their typed route arguments. Navigating to AudioBookRoute with an audio id must show that book's
 * data, loaded from BackendStub. Setup signs in through a throwaway Koin built from networkModule,
 * so the session is already stored before the screens start. The host is then composed under a
 * Koin with networkModule and audioModule. The finally block stops that Koin, the stub and the URL
 * property whether or not the test passed.
 */
package app.home.graph

import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.navigation.NavRouter
import com.selvario.audio.audioModule
import com.selvario.home.navigation.AudioBookRoute
import com.selvario.home.navigation.LibraryRoute
import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import navigation.homeGraph
import network.AuthApi
import network.networkModule
import network.primaryClientQualifier
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import org.koin.core.context.stopKoin
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.File
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class HomeNavigationGraphTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun routeArgumentsArriveThroughTheHomeGraphsHost() {
        // A signed-in session on the stand-in, kept in the file storage the screens' Koin reads.
        FileStorage.init("home-graph-test", dir)
        // Port 0 picks a free port; selvario.api.url is pointed at it before the login's Koin is
        // built.
        val stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        val login = koinApplication { modules(networkModule) }
        runBlocking { login.koin.get<AuthApi>().login("9800000001", null, "asha@1234") }
        // The login's HttpClient is closed along with the throwaway Koin, whose only use is the
        // login.
        login.koin.get<HttpClient>(primaryClientQualifier()).close()
        login.close()
        try {
            // On the Swing thread, with a resumed host, so the back-stack entries reach RESUMED.
            javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
                lateinit var nav: NavHostController
                val host = object : LifecycleOwner {
                    val registry = LifecycleRegistry.createUnsafe(this)
                    override val lifecycle: Lifecycle get() = registry
                }
                host.registry.currentState = Lifecycle.State.RESUMED
                setContent {
                    CompositionLocalProvider(LocalLifecycleOwner provides host) {
                        KoinApplication(application = { modules(networkModule, audioModule) }) {
                            nav = rememberNavController()
                            NavHost(nav, startDestination = LibraryRoute) {
                                // homeGraph gets nav so its screens can navigate. LibraryRoute is
                                // the start destination, so the test begins on a known text.
                                homeGraph(nav)
                                composable<LibraryRoute> { Text("library") }
                            }
                        }
                    }
                }
                // Confirms the first composition before any navigation.
                onNodeWithText("library").assertExists()
                // AudioBookRoute is registered by homeDestinations; its screen loads the book the
                // route names from the stand-in.
                runOnIdle { NavRouter.navigate(nav, AudioBookRoute(audioId = "ab-1")) }
                // The text waited for comes from the book's data, so it appearing shows the id
                // reached the screen intact.
                waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("R. Sharma")).fetchSemanticsNodes().isNotEmpty() }
            } }
        } finally {
            // stopKoin ends the Koin that KoinApplication started inside setContent.
            stopKoin()
            stub.stop()
            System.clearProperty("selvario.api.url")
        }
    }
}
