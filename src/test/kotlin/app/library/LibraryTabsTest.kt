/*
 * Runs several view models, a route mapper and NoticeRepository against StandInKoin's backend with
 * libraryModule, after signing in once in @BeforeEach. Some view models are fetched from the koin,
 * and others are built directly on the koin's primary HttpClient through client(). Each test waits
 * on a state flow with first { ... } under a timeout. Where the in-app message and update tests
 * assert that nothing arrives, they use fixed delays instead.
 */
package app.library

import app.home.notifications.NotificationsViewModel
import com.selvario.home.navigation.PayrollRoute
import com.selvario.home.navigation.PelleDor
import com.selvario.home.navigation.ReelsRoute
import com.selvario.session.UserSession
import app.update.AppUpdateViewModel
import app.profile.ProfileViewModel
import data.NoticeRepository
import editprofile.EditProfileViewModel
import events.ChapterEvent
import inappmessage.InAppMessageAnswer
import inappmessage.InAppMessageViewModel
import courses.api.call
import io.ktor.client.request.get
import network.EnrollResult
import pelledor.ui.PelleDorViewModel
import com.selvario.models.NotificationTarget
import io.ktor.client.HttpClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import network.primaryClientQualifier
import notifications.routeOf
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * The library and notifications tabs, PelleDor, the server's prompts and the profile edit, through
 * their view models against the stand-in started in-process.
 */
class LibraryTabsTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() = runBlocking {
        standIn = StandInKoin("library-test", dir, libraryModule)
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        Unit
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `library lists the user's courses and filters the saved ones`() = runBlocking {
        val vm = standIn.koin.get<LibraryViewModel>()
        vm.refresh()
        val all = withTimeout(10_000) { vm.state.first { !it.isLoading && it.items.isNotEmpty() } }
        assertEquals(listOf("c-101", "c-102", "c-090"), all.items.map { it.id })
        // The saved category narrows three courses to one; waiting on selected.id keeps the
        // earlier all-courses state from ending the wait.
        vm.select(all.categories.first { it.id == "saved" })
        val saved = withTimeout(10_000) { vm.state.first { !it.isLoading && it.selected.id == "saved" } }
        assertEquals(listOf("c-102"), saved.items.map { it.id })
    }

    @Test
    fun `a notification opens in full, is marked read and routes its target`() = runBlocking {
        val vm = standIn.koin.get<NotificationsViewModel>()
        val list = withTimeout(10_000) { vm.state.first { !it.isLoading && it.items.isNotEmpty() } }
        // Three unread at first; opening n-3 must bring the count down to 2.
        assertEquals(3, list.unread)
        val holiday = list.items.first { it.id == "n-4" }
        // A list item's message is cut short with an ellipsis, while opening an item fetches the
        // full text shown below.
        assertTrue(holiday.message!!.endsWith("…"))

        vm.open(list.items.first { it.id == "n-3" })
        val opened = withTimeout(10_000) { vm.state.first { it.opened?.loading == false && it.unread == 2 } }
        assertEquals("Newton's laws in 60 seconds: all three laws with one ball.", opened.opened!!.message)
        // routeOf maps the opened notification's target to ReelsRoute, and a hand-built payroll
        // target to PayrollRoute with payslip as its first argument.
        assertEquals(ReelsRoute(reelId = "r-1"), routeOf(opened.opened!!.data!!.target!!))
        assertEquals(PayrollRoute("payslip", "ps-1"), routeOf(NotificationTarget(type = "payroll", id = "ps-1")))
    }

    @Test
    fun `PelleDor lists its section's courses`() = runBlocking {
        // The title shown is PelleDor's third argument, not the first or the fourth.
        val vm = PelleDorViewModel(client(), PelleDor("Main store", "Kathmandu", "Loksewa", "sec-1"))
        val page = withTimeout(10_000) { vm.state.first { !it.isLoading && it.courses.isNotEmpty() } }
        assertEquals("Loksewa", page.title)
        assertEquals(listOf("c-101", "c-102", "c-090"), page.courses.map { it.id })
    }

    @Test
    fun `the in-app message shows once and the update prompt blocks only when mandatory`() = runBlocking {
        val first = InAppMessageViewModel(client())
        val message = withTimeout(10_000) { first.message.first { it.message != null } }.message!!
        assertEquals("See the courses", message.action!!.label)
        // Once shown and acted on, the message clears from this view model at once.
        first.onMessageShown(message)
        first.onAction(message)
        assertNull(first.message.value.message)
        // The stand-in has taken the "shown" note once it no longer hands the message out.
        withTimeout(30_000) {
            // call wraps the GET in an EnrollResult, and the cast expects Success on every poll,
            // which repeats every 100 ms.
            while ((call<InAppMessageAnswer> { client().get("api/in-app-message") } as EnrollResult.Success).data?.message != null) delay(100)
        }
        val again = InAppMessageViewModel(client())
        // The new view model gets 1.5 s to fetch, and no message may appear in that time.
        delay(1_500)
        assertNull(again.message.value.message)

        // 1.9.9 is behind 2.1.0, so an optional update is offered and skip clears it.
        val optional = AppUpdateViewModel(client(), "1.9.9")
        assertEquals("2.1.0", withTimeout(10_000) { optional.state.first { it.info != null } }.info!!.version)
        optional.skip()
        assertNull(optional.state.value.info)
        // 0.9.0 gets a mandatory update, which skip leaves in place.
        val mandatory = AppUpdateViewModel(client(), "0.9.0")
        withTimeout(10_000) { mandatory.state.first { it.info != null } }
        mandatory.skip()
        assertTrue(mandatory.state.value.info!!.isMandatory)
        // Running 2.1.0 itself, no update appears within a second.
        val current = AppUpdateViewModel(client(), "2.1.0")
        delay(1_000)
        assertNull(current.state.value.info)
    }

    @Test
    fun `an edited name sticks in the profile`() = runBlocking {
        val edit = EditProfileViewModel(client(), standIn.koin.get<UserSession>())
        withTimeout(10_000) { edit.uiState.first { !it.isLoading && it.name.isNotEmpty() } }
        edit.updateName("Asha K. Shrestha")
        edit.confirm()
        // confirm ends with ClosedEvent. Reading the profile again afterwards checks that the new
        // name reached the backend.
        assertEquals(ChapterEvent.ClosedEvent, withTimeout(10_000) { edit.events.first() })
        val profile = standIn.koin.get<AuthApi>().profile() as EnrollResult.Success
        assertEquals("Asha K. Shrestha", profile.data!!.fullName)
    }

    @Test
    fun `a delete-account request is filed once`() = runBlocking {
        val profile = ProfileViewModel(standIn.koin.get(), client(), standIn.koin.get<UserSession>())
        profile.submitDeleteAccountRequest("Finished my exams", null)
        // The first request comes back with DEL-1001 as its deleteRequestMessage.
        assertEquals("DEL-1001", withTimeout(10_000) { profile.uiState.first { it.deleteRequestMessage != null } }.deleteRequestMessage)
        profile.submitDeleteAccountRequest("Finished my exams", null)
        // A second request with the same reason must still end in isDeleteRequestSubmitted.
        withTimeout(10_000) { profile.uiState.first { it.isDeleteRequestSubmitted } }
        Unit
    }

    @Test
    fun `a notice's PDF attachment is fetched for its viewer`() = runBlocking {
        val repository = standIn.koin.get<NoticeRepository>()
        val pdf = repository.loadPdf("api/files/sample-note.pdf")!!
        // A PDF file begins with the bytes %PDF, so the first four bytes show a PDF came back; a
        // missing file gives null.
        assertEquals("%PDF", String(pdf, 0, 4))
        assertNull(repository.loadPdf("api/files/missing.pdf"))
    }

    /**
     * The koin's primary HttpClient, shared by the view models built by hand above.
     */
    private fun client(): HttpClient = standIn.koin.get(primaryClientQualifier())
}
