package app.home

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.style.AppTheme
import di.appModules
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import network.AuthApi
import network.networkModule
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import org.koin.core.context.stopKoin
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.File
import kotlin.test.Test

/** The signed-in home screen against the stand-in: its tab bar, the dashboard's sections, the profile tab. */
@OptIn(ExperimentalTestApi::class)
class HomeScreenTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    @BeforeEach
    fun start() {
        FileStorage.init("home-screen-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        // Signs in once; the session is kept in the file storage the screen's Koin reads.
        val koin = koinApplication { modules(networkModule) }
        runBlocking { koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234") }
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
    }

    @AfterEach
    fun stop() {
        // The screen's KoinApplication and the test's main dispatcher go, so later tests start clean.
        stopKoin()
        Dispatchers.resetMain()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    private fun showHome(check: androidx.compose.ui.test.ComposeUiTest.() -> Unit) = runComposeUiTest {
        val host = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        host.registry.currentState = Lifecycle.State.RESUMED
        setContent {
            CompositionLocalProvider(LocalLifecycleOwner provides host) {
                KoinApplication(application = { modules(appModules) }) {
                    AppTheme {
                        HomeScreen(
                            {}, {}, {}, { _, _, _, _ -> }, {}, {}, { _, _ -> }, {}, { _, _ -> }, { _, _ -> },
                            { _, _ -> }, {}, {}, { _, _, _ -> }, {}, { _, _ -> }, {}, {}, {}, {}, { _, _ -> },
                            {}, {}, {}, { _, _ -> }, { _, _ -> }, { _, _ -> }, { _, _ -> }, {}, {}, { _, _ -> },
                            { _, _, _ -> }, {},
                        )
                    }
                }
            }
        }
        check()
    }

    @Test
    fun `shows the tab bar, the stand-in's dashboard sections and the user on the profile tab`() = showHome {
        onNodeWithTag("tab_HOME").assertExists()
        onNodeWithTag("tab_PROFILE").assertExists()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasTestTag("section_BANNER")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithTag("section_SEARCH_VIEW").assertExists()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Loksewa preparation 2025")).fetchSemanticsNodes().isNotEmpty() }

        onNodeWithTag("tab_PROFILE").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Asha Shrestha")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Asha Shrestha").assertExists()
    }
}
