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
import storage.FileStorage
import stubs.BackendStub

/** App() asks the server where to start: a new user goes from the splash to onboarding. */
@OptIn(ExperimentalTestApi::class)
class AppTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun `a new user is taken from the splash to onboarding`() {
        val stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        try {
            runComposeUiTest {
                FileStorage.init("app-test", dir)
                val host = object : LifecycleOwner {
                    val registry = LifecycleRegistry.createUnsafe(this)
                    override val lifecycle: Lifecycle get() = registry
                }
                host.registry.currentState = Lifecycle.State.RESUMED
                setContent {
                    CompositionLocalProvider(LocalLifecycleOwner provides host) {
                        KoinApplication(application = { modules(appModules) }) { App() }
                    }
                }
                waitUntil(timeoutMillis = 30_000) {
                    onAllNodesWithTag("onboard_create_account_button").fetchSemanticsNodes().isNotEmpty()
                }
            }
        } finally {
            stub.stop()
            System.clearProperty("selvario.api.url")
        }
    }
}
