/*
 * Checks the test instruction view model over a StandInKoin with the courses module. A signed-in
 * student loads a live test, starts an attempt, continues that same attempt and then restarts into
 * a new one. Each step is awaited through events() with a ten-second cap, and the attempt is read
 * from state afterwards.
 */
package ui.testinstruction

import courses.api.CoursesApi
import courses.di.coursesModule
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

/** The test instruction page's view model against the stand-in started in-process. */
class TestTakingViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("courses-test", dir, coursesModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `loads a live test and starts, continues and restarts its attempt`() = runBlocking {
        // Signs in through this Koin's AuthApi before the view model is created and starts
        // loading.
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = TestTakingViewModel(standIn.koin.get<CoursesApi>(), "t-202", null)
        val loaded = withTimeout(10_000) { vm.state.first { it.testInfo != null } }
        assertEquals("Weekly Live Test: Algebra", vm.title())
        assertEquals(LiveTestPhase.MID_TEST_LIVE, loaded.livePhase)

        vm.startOrContinueTest()
        assertEquals(TestTakingEvent.GoLiveTestPage(startWithCurrentQuestion = false), withTimeout(10_000) { vm.events().first() })
        val first = vm.state.value.attemptInfo!!
        assertEquals("in_progress", first.status)

        // A second start while the attempt is in progress is expected to resume it: the id stays
        // the same and the page opens at the current question.
        vm.startOrContinueTest()
        assertEquals(TestTakingEvent.GoLiveTestPage(startWithCurrentQuestion = true), withTimeout(10_000) { vm.events().first() })
        assertEquals(first.id, vm.state.value.attemptInfo!!.id)

        vm.restartOrStartNew()
        assertEquals(TestTakingEvent.GoLiveTestPage(startWithCurrentQuestion = false), withTimeout(10_000) { vm.events().first() })
        assert(vm.state.value.attemptInfo!!.id != first.id)
    }
}
