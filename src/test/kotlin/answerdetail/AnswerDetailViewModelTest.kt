/*
 * Runs AnswerDetailViewModel against the Courses2Api of an in-process StandInKoin and checks how
 * questions of test t-201 are marked. Each model is built after login. Its uiState is awaited
 * until it carries a response or an error, under a ten-second timeout, so a stalled load fails
 * instead of hanging.
 */
package answerdetail

import courses.api.Courses2Api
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

/** The answer page's view model against the stand-in started in-process. */
class AnswerDetailViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        // A fresh StandInKoin over the JUnit temp dir for each test, closed again in stop.
        standIn = StandInKoin("answer-test", dir, courses2Module)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `marks the user's answers against the right ones`() = runBlocking {
        // Logs in before any view model is built, so the answer requests below run signed in.
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val api = standIn.koin.get<Courses2Api>()

        // Question 2 is marked incorrect with a score of -0.5, and option c is the only one marked
        // as selected.
        val wrong = withTimeout(10_000) { AnswerDetailViewModel(api, "t-201", 2).uiState.first { it.response != null } }
        assertEquals("incorrect", wrong.response!!.status)
        assertEquals(-0.5, wrong.response!!.score)
        assertEquals(listOf("c"), wrong.response!!.options!!.filter { it.isSelected }.map { it.value })

        val typed = withTimeout(10_000) { AnswerDetailViewModel(api, "t-201", 4).uiState.first { it.response != null } }
        assertEquals(true, typed.response!!.isCorrect)

        val skipped = withTimeout(10_000) { AnswerDetailViewModel(api, "t-201", 5).uiState.first { it.response != null } }
        assertEquals("skipped", skipped.response!!.status)

        // Question 9 is not in the test, so the state ends with an error carrying this message
        // instead of a response.
        val missing = AnswerDetailViewModel(api, "t-201", 9)
        assertEquals("This question is not in the test.", withTimeout(10_000) { missing.uiState.first { it.error != null } }.error!!.message)
    }
}
