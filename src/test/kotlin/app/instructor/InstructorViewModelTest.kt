package app.instructor

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals
import events.ChapterEvent
import events.ChapterEventKind

/** The instructor page's view model against the stand-in started in-process. */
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
        val vm = ChapterBookmarkViewModel(InstructorApi(standIn.koin.get(primaryClientQualifier())), "in-1")
        val loaded = withTimeout(10_000) { vm.uiState.first { it.data != null } }
        assertEquals("Ram Thapa", loaded.data?.instructor?.name)
        assertEquals(2, loaded.data?.coursesCount)
        assertEquals(loaded.courses.size, loaded.data?.coursesCount)
        // c-104 is bought by this student; the other course is not.
        assertEquals(setOf("c-104"), loaded.courses.filter { it.isPurchased == true }.mapNotNull { it.id }.toSet())

        vm.onCourseClick("c-104")
        assertEquals(ChapterEvent.CourseSelectedEvent(ChapterEventKind.COURSE, "c-104"), withTimeout(10_000) { vm.events.first() })
    }
}
