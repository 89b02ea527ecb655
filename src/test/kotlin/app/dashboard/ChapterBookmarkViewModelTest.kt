/*
 * Tests ChapterBookmarkViewModel from a Koin graph of homeModule, coursesModule and
 * testScoreModule, against a backend that StandInKoin starts fresh for each test. Each test signs
 * in through AuthApi, calls onScreenStarted and waits for uiState to hold home contents. It then
 * checks sections, click events, top bar links, error handling or live test status. Clicks are
 * checked through navigationEvents, and outages by stopping the backend and restarting it on the
 * same port.
 */
package app.dashboard

import app.home.homeModule
import app.test.taking.SubmitAnswersRequest
import app.test.taking.TestPaper
import app.test.taking.TestPaperApi
import courses.api.CoursesApi
import courses.di.coursesModule
import courses.di.testScoreModule
import com.selvario.models.HomeContentType
import events.ChapterEvent
import events.ChapterEventKind
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import network.AuthApi
import network.EnrollResult
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals

/** The dashboard's view model against the stand-in started in-process. */
class ChapterBookmarkViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("home-test", dir, homeModule, coursesModule, testScoreModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `shows the stand-in's sections and opens a tapped course and note`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = standIn.koin.get<ChapterBookmarkViewModel>()
        vm.onScreenStarted()
        val state = withTimeout(10_000) { vm.uiState.first { it.homeContents != null } }

        // Each section's type string is mapped to its enum, so the whole order can be compared at
        // once.
        val types = state.homeContents!!.map { HomeContentType.fromValue(it.type) }
        assertEquals(
            listOf(HomeContentType.SEARCH_VIEW, HomeContentType.BANNER, HomeContentType.INFO_CARD, HomeContentType.COURSES,
                HomeContentType.CATEGORIES, HomeContentType.ZOOM, HomeContentType.LIVETEST, HomeContentType.NEWVIDEOS,
                HomeContentType.NOTES, HomeContentType.NOTICE, HomeContentType.DIRECTVIDEOS, HomeContentType.STORY,
                HomeContentType.DAILY, HomeContentType.TODAY_TEST),
            types,
        )
        // The live test that has ended is left out.
        assertEquals(listOf("ltc-1", "ltc-2"), state.liveStatus["lt-1"]!!.map { it.id })

        // Takes the first course of the first group in the COURSES section.
        val course = state.homeContents!!.first { it.type == "COURSES" }.courses!!.first().courses!!.first()
        // CourseClickHandler, built on the view model, turns a course id into a navigation event.
        CourseClickHandler(vm)(course.id!!)
        // navigationEvents.first() suspends until the click's event arrives, so no extra wait is
        // needed.
        assertEquals(ChapterEvent.CourseSelectedEvent(ChapterEventKind.COURSE, "c-101"), vm.navigationEvents.first())

        // A note card hands on its title and id; the note's PDF opens under that title.
        NoteClickHandler(vm)("Constitution summary", "n-1")
        // The note id is not passed on as it is: the event carries the file path of the note's PDF
        // in its place.
        assertEquals(
            ChapterEvent.ChapterEventPayload(ChapterEventKind.NOTE, mapOf("title" to "Constitution summary", "id" to "api/files/sample-note.pdf")),
            vm.navigationEvents.first(),
        )
    }

    @Test
    fun `the top bar carries the links of the signed-in account's role`() = runBlocking {
        // Logs in as the given account on the same Koin graph, then starts the home screen and
        // waits for its contents.
        suspend fun linksOf(phone: String, password: String): List<String> {
            standIn.koin.get<AuthApi>().login(phone, null, password)
            val vm = standIn.koin.get<ChapterBookmarkViewModel>()
            vm.onScreenStarted()
            val state = withTimeout(10_000) { vm.uiState.first { it.homeContents != null } }
            // Only each button's link type is compared, not its label.
            return state.topBar!!.buttons.map { it.link.type }
        }
        // Three accounts get three different link sets, so the buttons follow the account's role
        // rather than a fixed list.
        assertEquals(listOf("SEARCH", "ASK_AI", "PRACTICE_TESTS", "RESULTS"), linksOf("9800000001", "asha@1234"))
        assertEquals(listOf("SEARCH", "OFFICE_CHAT", "PRACTICE_TESTS"), linksOf("9800000002", "ram#teach1"))
        assertEquals(listOf("OFFICE_CHAT", "CALENDAR", "TRANSACTIONS"), linksOf("9800000005", "maya@1234"))
    }

    @Test
    fun `a refresh while the stand-in is down keeps the sections, and a retry once it is back loads them`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = standIn.koin.get<ChapterBookmarkViewModel>()
        vm.onScreenStarted()
        withTimeout(10_000) { vm.uiState.first { it.homeContents != null } }
        // Saved so the backend can start again on the same port the client still points at.
        val port = standIn.stub.port

        // With the backend down, the refresh has to fail.
        standIn.stub.stop()
        vm.refresh()
        val failed = withTimeout(10_000) { vm.uiState.first { !it.isRefreshing && it.error != null } }
        // The 14 sections loaded before the outage are still there after the failed refresh.
        assertEquals(14, failed.homeContents?.size)

        // The error is dismissed first, so the later check for a cleared error is about the retry
        // alone.
        vm.dismissError()
        standIn.stub.start(port)
        vm.retry()
        // Waits for the retry to finish loading, which must leave no error and the same 14
        // sections.
        val loaded = withTimeout(10_000) { vm.uiState.first { !it.isLoading } }
        assertEquals(null, loaded.error)
        assertEquals(14, loaded.homeContents?.size)
    }

    @Test
    fun `a live test handed in reads as done when the home screen starts again`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = standIn.koin.get<ChapterBookmarkViewModel>()
        vm.onScreenStarted()
        val shown = withTimeout(10_000) { vm.uiState.first { it.homeContents != null } }
        // Before any attempt, the live test's ltc-1 entry has no attempt status.
        assertEquals(null, shown.liveStatus["lt-1"]!!.first { it.id == "ltc-1" }.attemptStatus)

        // Starts an attempt on t-301, fetches its paper for the attempt id, then hands the paper
        // in with an empty answers object.
        standIn.koin.get<CoursesApi>().startAttempt("t-301", restart = false)
        val papers = standIn.koin.get<TestPaperApi>()
        // The cast expects success; any other result ends the test with a ClassCastException.
        val paper = (papers.paper("t-301") as EnrollResult.Success<TestPaper>).data!!
        papers.submit("t-301", paper.attemptId, SubmitAnswersRequest(JsonObject(emptyMap())))

        // Calling onScreenStarted again reloads the live status.
        vm.onScreenStarted()
        // Waits until ltc-1 has any status, then checks that it is done.
        val again = withTimeout(10_000) { vm.uiState.first { it.liveStatus["lt-1"]!!.first { c -> c.id == "ltc-1" }.attemptStatus != null } }
        assertEquals("done", again.liveStatus["lt-1"]!!.first { it.id == "ltc-1" }.attemptStatus)
    }
}
