/*
 * Exercises CourseDetailViewModel and PricingSection against the backend that StandInKoin starts
 * for each test with courseDetailModule. The first test signs in an account with no purchases,
 * loads a course, expands a chapter, taps lessons and enrolls. It reads the results from uiState,
 * from the callbacks handed to handleNavigation, and from AudioCatalog.openRequests. The second
 * test loads the same course's plan and renders its price card. Every read of uiState waits with
 * first inside a ten-second withTimeout, because loads finish asynchronously.
 */
package app.coursedetails

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import app.coursedetails.components.PricingSection
import com.selvario.audio.AudioCatalog
import courses.api.CourseDetailApi
import courses.di.courseDetailModule
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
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
import kotlin.test.assertNotNull

/** The course detail page's view model against the stand-in started in-process. */
class CourseDetailViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        // A fresh backend and Koin graph per test, closed by stop, so sign-ins do not carry over
        // between tests.
        standIn = StandInKoin("course-detail-test", dir, courseDetailModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `locks paid lessons and sends a paid plan to the payment screen`() = runBlocking {
        // The demo account has bought nothing (Asha has bought c-101).
        standIn.koin.get<AuthApi>().login(null, "demo@studyhub.example", "demo@1234")
        val vm = CourseDetailViewModel(standIn.koin.get<CourseDetailApi>(), "c-101", "COURSE")
        val payment = CompletableDeferred<Triple<String, String, String>>()
        // Runs in a child coroutine until navigation.cancel(). Only the fourth callback, which
        // receives id, amount and type, is recorded; the others do nothing.
        val navigation = launch {
            vm.handleNavigation({}, { _, _ -> }, { _, _, _ -> }, { id, amount, type -> payment.complete(Triple(id, amount, type)) },
                { _, _, _ -> }, {}, { _, _ -> })
        }

        vm.load()
        // Waits for the first state that has contents rather than reading uiState right after
        // load.
        val state = withTimeout(10_000) { vm.uiState.first { it.contents != null } }
        assertFalse(state.isEnrolled)
        // The pricing block must hold exactly one plan, or single throws.
        val plan = assertNotNull(state.contents!!.first { it.type == "PRICING" }.pricing).single()

        vm.toggleChapter("ch-1")
        // Expanding a chapter loads its items, so the wait needs the id to be expanded and no
        // longer loading.
        withTimeout(10_000) { vm.uiState.first { "ch-1" in it.expandedChapterIds && "ch-1" !in it.loadingChapterIds } }
        val rows = vm.getFlattenedItems("ch-1").map { it.first.content }
        assertEquals(listOf("v-1", "n-1", "l-101", "t-201"), rows.map { it.id })
        // The free lessons open; the paid notes come locked, without their address.
        assertEquals(listOf(null, true, null, true), rows.map { it.isLocked })
        // A tap on a locked item sets an error instead of navigating.
        vm.onItemClick("ch-1", "Constitution of Nepal", "n-1", "Notes: fundamental rights")
        assertEquals("Enroll to continue", vm.uiState.value.error?.title)
        // The audio lesson is asked of the audio host.
        val audio = async(start = CoroutineStart.UNDISPATCHED) { AudioCatalog.openRequests.first() }
        // The collector above was started UNDISPATCHED, so it is already waiting when this tap
        // sends the request.
        vm.onItemClick("ch-1", "Constitution of Nepal", "l-101", "Physics lesson audio")
        assertEquals("l-101", withTimeout(10_000) { audio.await() }.lessonId)

        vm.enroll(plan)
        // enroll buys nothing: it hands the course id, the price 1999 as text, and the type to the
        // payment callback.
        assertEquals(Triple("c-101", "1999", "COURSE"), withTimeout(10_000) { payment.await() })
        // Nothing is bought until the payment screen says so: the page still shows the course unbought.
        vm.load(force = true)
        // After the forced reload the course still reads as not enrolled.
        assertFalse(withTimeout(10_000) { vm.uiState.first { !it.isLoading } }.isEnrolled)
        // Stops the navigation collector so that runBlocking can return.
        navigation.cancel()

        // A catalogue course without a seeded page still opens, with its price.
        val other = CourseDetailViewModel(standIn.koin.get<CourseDetailApi>(), "c-103", "COURSE")
        other.load()
        val page = withTimeout(10_000) { other.uiState.first { it.contents != null } }
        // Even without a stored page, the course gets a page built from these four sections in
        // this order.
        assertEquals(listOf("THUMBNAIL", "TITLE", "DESCRIPTION", "PRICING"), page.contents!!.map { it.type })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `the price card shows the plan's offer, the price the payment charges`() = runComposeUiTest {
        val plan = runBlocking {
            standIn.koin.get<AuthApi>().login(null, "demo@studyhub.example", "demo@1234")
            val vm = CourseDetailViewModel(standIn.koin.get<CourseDetailApi>(), "c-101", "COURSE")
            vm.load()
            // The plan comes by the same path as in the first test: sign in, load, then take the
            // single PRICING plan.
            withTimeout(10_000) { vm.uiState.first { it.contents != null } }.contents!!.first { it.type == "PRICING" }.pricing!!.single()
        }
        setContent { PricingSection(listOf(plan), null, {}, {}) }
        // The card shows the plan's amount with a thousands separator.
        onNodeWithText("NPR 1,999").assertExists()
    }
}
