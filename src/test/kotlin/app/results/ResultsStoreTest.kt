/*
 * Logs in, loads the results store and checks the first page of attempts and the summary, then
 * loads the next page and checks the full list. The store is read through resultsFlow, and each
 * check waits for the state that marks its step as finished.
 */
package app.results

import courses.di.courses2Module
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The results store ("My test results") against the stand-in started in-process. */
class ResultsStoreTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("results-test", dir, courses2Module)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `loads the summary and the attempts newest first, then the older ones`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val store = standIn.koin.get<ResultsStore>()
        store.loadResults(true)
        val first = withTimeout(10_000) { store.resultsFlow().first { it.loaded } }
        assertEquals(5, first.attempts.size)
        // The live test taken two days ago waits for its result and heads the list.
        assertTrue(first.attempts.first().pending)
        val summary = first.summary!!
        // The summary counts 7 tests while the first page holds only 5 attempts, so it covers
        // attempts not yet loaded; the full list after loadMoreResults has all 7.
        assertEquals(7, summary.testsTaken)
        assertEquals(6, summary.declaredCount)
        assertEquals(2, summary.takenThisWeek)
        assertEquals(2, summary.passedCount)
        assertEquals(3, summary.failedCount)

        store.loadMoreResults()
        // Waits until no page is left and no load is running, so the list checked is the final
        // one.
        val all = withTimeout(10_000) { store.resultsFlow().first { !it.hasMore && !it.loadingMore } }
        assertEquals(7, all.attempts.size)
        // Only the head of the list is pending; every older attempt has a result.
        assertFalse(all.attempts.drop(1).any { it.pending })
    }
}
