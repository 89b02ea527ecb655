package app.results

import courses.di.courses2Module
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import network.networkModule
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The results store ("My test results") against the stand-in started in-process. */
class ResultsStoreTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub
    private lateinit var koin: KoinApplication

    @BeforeEach
    fun start() {
        FileStorage.init("results-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        koin = koinApplication { modules(networkModule, courses2Module) }
    }

    @AfterEach
    fun stop() {
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    @Test
    fun `loads the summary and the attempts newest first, then the older ones`() = runBlocking {
        koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val store = koin.koin.get<ResultsStore>()
        store.loadResults(true)
        val first = withTimeout(10_000) { store.resultsFlow().first { it.loaded } }
        assertEquals(5, first.attempts.size)
        // The live test taken two days ago waits for its result and heads the list.
        assertTrue(first.attempts.first().pending)
        val summary = first.summary!!
        assertEquals(7, summary.testsTaken)
        assertEquals(6, summary.declaredCount)
        assertEquals(2, summary.takenThisWeek)
        assertEquals(3, summary.passedCount)
        assertEquals(2, summary.failedCount)

        store.loadMoreResults()
        val all = withTimeout(10_000) { store.resultsFlow().first { !it.hasMore && !it.loadingMore } }
        assertEquals(7, all.attempts.size)
        assertFalse(all.attempts.drop(1).any { it.pending })
    }
}
