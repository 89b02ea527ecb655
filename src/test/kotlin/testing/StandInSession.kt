package testing

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import network.AuthApi
import network.networkModule
import network.primaryClientQualifier
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.File

/**
 * Starts the stand-in on a free port, points the app at it and signs [phone] in through the app's
 * own AuthApi, so the session stands in the file storage [storage] under [dir] as after a real log-in.
 */
fun signInOnStandIn(storage: String, dir: File, phone: String, password: String): BackendStub {
    FileStorage.init(storage, dir)
    val stub = BackendStub.start(0)
    System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
    val login = koinApplication { modules(networkModule) }
    runBlocking { login.koin.get<AuthApi>().login(phone, null, password) }
    login.koin.get<HttpClient>(primaryClientQualifier()).close()
    login.close()
    return stub
}

/**
 * The stand-in on a free port with the app pointed at it, and an isolated Koin of the app's network
 * module with [modules], as a view-model or store test uses them; the storage [storage] lives under [dir].
 */
class StandInKoin(storage: String, dir: File, vararg modules: Module) : AutoCloseable {
    val stub: BackendStub
    val app: KoinApplication
    val koin: Koin get() = app.koin

    init {
        FileStorage.init(storage, dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        app = koinApplication { modules(networkModule, *modules) }
    }

    /** Closes the Koin's HTTP client and the Koin, stops the stand-in and forgets its address. */
    override fun close() {
        koin.get<HttpClient>(primaryClientQualifier()).close()
        app.close()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }
}

/** Ends what a screen test started: the screen's Koin, the test's main dispatcher and [stub]. */
fun stopStandIn(stub: BackendStub) {
    stopKoin()
    Dispatchers.resetMain()
    stub.stop()
    System.clearProperty("selvario.api.url")
}

/** Waits until some node shows [text] (as part of its text). */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitForText(text: String) {
    waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
}
