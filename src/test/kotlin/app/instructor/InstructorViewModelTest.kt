/*
 * Tests ChapterBookmarkViewModel, built on InstructorApi, in two setups. The first uses
 * StandInKoin's backend for the instructor's profile, the course list and the course-click event.
 * The second uses a one-route Netty server whose JSON answer has two courses without ids, rendered
 * by InstructorScreen. Each StandInKoin lives from @BeforeEach to @AfterEach, while the Netty
 * server and its client are closed in the second test's finally block.
 */
package app.instructor

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.session.UserSession
import io.ktor.http.ContentType
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import network.createPrimaryClient
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import testing.waitForText
import java.io.File
import kotlin.test.assertEquals
import events.ChapterEvent
import events.ChapterEventKind

/** The instructor page: its view model against the stand-in started in-process, and the page on a plain answer. */
class InstructorViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("instructor-test", dir)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `loads the instructor with their courses and opens a course`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        // InstructorApi is built by hand on the koin's primary HttpClient.
        val vm = ChapterBookmarkViewModel(InstructorApi(standIn.koin.get(primaryClientQualifier())), "in-1")
        val loaded = withTimeout(10_000) { vm.uiState.first { it.data != null } }
        assertEquals("Ram Thapa", loaded.data?.instructor?.name)
        assertEquals(2, loaded.data?.coursesCount)
        // The profile's coursesCount must equal the length of the list that came with it: both are
        // 2.
        assertEquals(loaded.courses.size, loaded.data?.coursesCount)
        // c-104 is bought by this student; the other course is not.
        assertEquals(setOf("c-104"), loaded.courses.filter { it.isPurchased == true }.mapNotNull { it.id }.toSet())

        vm.onCourseClick("c-104")
        // onCourseClick emits one event on events, and first() takes it.
        assertEquals(ChapterEvent.CourseSelectedEvent(ChapterEventKind.COURSE, "c-104"), withTimeout(10_000) { vm.events.first() })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `two courses that come without an id are both listed`() {
        // Neither course has an id, so the two tell apart only by title, and both titles must
        // appear.
        val page = """{"profile": {"instructor": {"id": "in-9", "name": "Sita Rai"}, "coursesCount": 2},
            "courses": [{"title": "Typing basics", "isFree": true}, {"title": "Office letters", "isFree": true}]}"""
        // Port 0 takes a free port; the real one is read from resolvedConnectors once the server
        // has started.
        val server = embeddedServer(Netty, port = 0, host = "127.0.0.1") {
            routing { get("/api/instructors/in-9") { call.respondText(page, ContentType.Application.Json) } }
        }.start(wait = false)
        // The base URL is passed straight to createPrimaryClient rather than through a system
        // property.
        val client = createPrimaryClient(UserSession(), "http://127.0.0.1:${runBlocking { server.engine.resolvedConnectors().first().port }}")
        try {
            runComposeUiTest {
                setContent { AppTheme { InstructorScreen(ChapterBookmarkViewModel(InstructorApi(client), "in-9")) } }
                // waitForText waits for the second title; the first is then checked at once.
                waitForText("Office letters")
                onNodeWithText("Typing basics").assertExists()
            }
        } finally {
            client.close()
            // stop takes a grace period and a timeout, both in milliseconds.
            server.stop(100, 1000)
        }
    }
}
