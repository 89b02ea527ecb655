/*
 * Runs the test-taking view models against a BackendStub whose clock is this class's now field, so
 * a test can move past a live test's closing time. Each test logs in, begins or opens an attempt,
 * drives the view model or the screen, then reads the outcome back through the score, answer,
 * leaderboard, results or instruction APIs. Koin is built here from the network and course modules
 * instead of through StandInKoin, and stop closes the client, Koin and the stub and clears the API
 * address.
 */
package app.test.taking

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import app.results.ResultsStore
import app.testscore.TestScoreApi
import courses.api.Courses2Api
import courses.api.CoursesApi
import courses.di.courses2Module
import com.selvario.models.AnswerDetailResponse
import com.selvario.models.LeaderboardResponse
import com.selvario.models.TestInstructionResponse
import submission.SubmitEvent
import courses.di.coursesModule
import courses.di.testScoreModule
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import network.EnrollResult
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
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** The test-taking screen's view model against the stand-in started in-process. */
@OptIn(ExperimentalTestApi::class)
class DynamicTestViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub
    private lateinit var koin: KoinApplication
    /**
     * Read by the stub through the lambda given in start, so adding to it moves the stub's clock
     * forward.
     */
    private var now = System.currentTimeMillis()

    @BeforeEach
    fun start() {
        FileStorage.init("taking-test", dir)
        // Port 0 picks a free port, read back as stub.port.
        stub = BackendStub.start(0) { now }
        // Points the client at the stub; it is set before the modules below are built and cleared
        // again in stop.
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        koin = koinApplication { modules(networkModule, coursesModule, testScoreModule, courses2Module) }
    }

    @AfterEach
    fun stop() {
        // The client comes from Koin, so it is fetched and closed while Koin is still open.
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    @Test
    fun `answers and submits an attempt, which is then scored from those answers`() = runBlocking {
        koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        // The attempt is begun before the view model opens its paper.
        koin.koin.get<CoursesApi>().startAttempt("t-201", restart = false)
        val vm = DynamicTestViewModel(koin.koin.get(), "t-201", "Physics")
        val paper = withTimeout(10_000) { vm.state.first { it.paper != null } }.paper!!
        val q = paper.questions
        vm.choose(q[0], "a")
        vm.choose(q[1], "c")
        vm.choose(q[1], "b") // a single-answer question keeps the last choice
        vm.choose(q[2], "a")
        vm.choose(q[2], "c")
        vm.type(q[3], "Third")
        vm.submit()
        val event = withTimeout(10_000) { vm.events.first() }
        assertEquals(DynamicTestEvent.GoScore("t-201", paper.attemptId, "Physics: Motion and Force"), event)

        // Scored by the stub from the answers sent by submit.
        val score = koin.koin.get<TestScoreApi>().testScore("t-201", paper.attemptId)
        assertIs<EnrollResult.Success<app.testscore.TestScoreResponse>>(score)
        // 2 + 2 + 2 + 1 marks right, question 5 skipped, out of 9.
        assertEquals(7.0, score.data!!.score)
        assertEquals(1, score.data!!.skippedCount)

        // The answer detail and the leaderboard read this attempt, not the seeded one.
        val answer = koin.koin.get<Courses2Api>().answer("t-201", 2)
        assertIs<EnrollResult.Success<AnswerDetailResponse>>(answer)
        assertEquals(listOf("b"), answer.data!!.options!!.filter { it.isSelected }.map { it.value })
        val board = koin.koin.get<Courses2Api>().leaderboard("t-201", null)
        assertIs<EnrollResult.Success<LeaderboardResponse>>(board)
        // The board ranks by percent, as its seeded rows do: 7 of 9 marks.
        assertEquals(700.0 / 9, board.data!!.myRank!!.score!!, 0.01)
        // My results lists it first, to be opened by its attempt id.
        val results = koin.koin.get<ResultsStore>().apply { loadResults(true) }
        val mine = withTimeout(10_000) { results.resultsFlow().first { it.loaded } }.attempts.first()
        assertEquals(paper.attemptId to 700.0 / 9, mine.id to mine.percent)

        // A live test begun after it closed is practice: handed in with no answer, it stays off the leaderboard.
        now += 60 * 60_000L
        koin.koin.get<CoursesApi>().startAttempt("t-301", restart = false)
        val practice = DynamicTestViewModel(koin.koin.get(), "t-301", "Mock")
        withTimeout(10_000) { practice.state.first { it.paper != null } }
        practice.submit()
        assertIs<DynamicTestEvent.GoScore>(withTimeout(10_000) { practice.events.first() })
        // An Error from the leaderboard shows the practice attempt is not ranked.
        assertTrue(koin.koin.get<Courses2Api>().leaderboard("t-301", null) is EnrollResult.Error)
    }

    @Test
    fun `a subjective attempt is answered with a PDF file`() = runBlocking {
        koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        // A test of a course not bought does not open.
        assertIs<EnrollResult.Error>(koin.koin.get<CoursesApi>().startAttempt("t-203", restart = false))
        // The instructions' "View & Submit Answer" opens the paper with no attempt begun.
        val vm = SubjectiveTestViewModel(koin.koin.get(), "t-302")
        // The paper is ready to answer once an attempt id is present.
        withTimeout(10_000) { vm.state.first { it.attemptId != null } }
        vm.onBytesRead("not a pdf".toByteArray(), "answers.txt")
        vm.submit()
        assertEquals("Upload your answers as one PDF file.", withTimeout(10_000) { vm.state.first { it.error != null } }.error?.message)
        // Cleared so the next wait does not find this error still set.
        vm.clearError()
        // Bytes that begin with the PDF header, under a .pdf name, are accepted.
        vm.onBytesRead("%PDF-1.4 answers".toByteArray(), "answers.pdf")
        vm.submit()
        assertEquals(SubmitEvent.Finished, withTimeout(10_000) { vm.events.first() })
        val after = koin.koin.get<CoursesApi>().testInstruction("t-302")
        assertIs<EnrollResult.Success<TestInstructionResponse>>(after)
        assertEquals("submitted", after.data!!.test.submissionStatus)
    }

    @Test
    fun `a live test begun after it closed is a practice attempt, and the screen says so`() = runComposeUiTest {
        // The suspending API calls run under runBlocking inside the Compose test.
        runBlocking {
            koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
            now += 60 * 60_000L // t-301 closed at 55 minutes
            koin.koin.get<CoursesApi>().startAttempt("t-301", restart = false)
        }
        setContent { DynamicTestScreen(DynamicTestViewModel(koin.koin.get(), "t-301", "Mock")) }
        // runCatching turns a failed assertExists into false, so waitUntil keeps polling until the
        // "Got it" dialog appears.
        waitUntil(timeoutMillis = 15_000) { runCatching { onNodeWithText("Got it").assertExists() }.isSuccess }
        onNodeWithText("This is a practice attempt and won't appear on the leaderboard.").assertExists()
        onNodeWithText("Got it").performClick()
        // With the dialog closed, the screen still marks the attempt as Practice.
        onNodeWithText("Practice").assertExists()
    }
}
