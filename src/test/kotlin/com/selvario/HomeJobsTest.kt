/*
 * Runs the whole signed-in app from App() against BackendStub, with a session stored before the
 * window is composed. signedIn starts the backend on a free port, logs the given account in
 * through a separate client, composes App() with a resumed lifecycle and Koin, closes the in-app
 * message, then runs a test's UI steps, and tears everything down in finally. Taps that navigate
 * go through clickOnMain, and waitFor polls for up to 30 s. Some tests also act as a second user
 * over plain HTTP through post, so the server pushes events to the app that is open.
 */
package com.selvario

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.selvario.session.UserSession
import deeplink.DeepLinks
import di.appModules
import java.io.File
import kotlin.test.Test
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import network.AuthApi
import network.createPrimaryClient
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import org.koin.core.context.stopKoin
import storage.FileStorage
import stubs.BackendStub

/** The signed-in app as one whole, from App() with a stored session on the stand-in. */
@OptIn(ExperimentalTestApi::class)
class HomeJobsTest {

    @TempDir
    lateinit var dir: File

    /** Signs [phone] in, composes App() once the home tab shows (after [before]) and runs [steps]. */
    private fun signedIn(phone: String, password: String, before: (() -> Unit)? = null, steps: ComposeUiTest.() -> Unit) {
        // Port 0 lets the operating system choose a free port, which is then published through the
        // system property read by the app's clients.
        val stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        try {
            // Storage is rooted in the per-test temp directory, where the session from the login
            // below is kept for App() to find.
            FileStorage.init("home-jobs-test", dir)
            val client = createPrimaryClient(UserSession())
            runBlocking { AuthApi(client, UserSession()).login(phone, null, password) }
            client.close()
            // The before hook runs after sign-in but before anything is composed, so it can queue
            // work such as a deep link for App() to act on at start.
            before?.invoke()
            runComposeUiTest {
                val host = object : LifecycleOwner {
                    val registry = LifecycleRegistry.createUnsafe(this)
                    override val lifecycle: Lifecycle get() = registry
                }
                host.registry.currentState = Lifecycle.State.RESUMED
                setContent {
                    CompositionLocalProvider(LocalLifecycleOwner provides host) {
                        KoinApplication(application = { modules(appModules) }) { App() }
                    }
                }
                // On the home screen the stand-in's in-app message shows once; a person closes it first.
                if (before == null) {
                    // Waits for the message's Close control, and the first one found is tapped.
                    waitFor(hasContentDescription("Close"))
                    onAllNodes(hasContentDescription("Close"))[0].performClick()
                }
                steps()
            }
        } finally {
            stopKoin()
            Dispatchers.resetMain()
            stub.stop()
            System.clearProperty("selvario.api.url")
        }
    }

    /** A tap that navigates: on the Swing thread, Dispatchers.Main's, as the window's taps come. */
    private fun SemanticsNodeInteraction.clickOnMain() {
        // invokeAndWait runs the click on the Swing event thread and blocks until it has finished.
        javax.swing.SwingUtilities.invokeAndWait { performClick() }
    }

    /**
     * Polls for up to 30 s until at least one node matches, and fails the test otherwise.
     */
    private fun ComposeUiTest.waitFor(matcher: SemanticsMatcher) =
        waitUntil(timeoutMillis = 30_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Logs out from the profile tab and signs in with [phone] and [password] on the sign-in screen. */
    private fun ComposeUiTest.logOutAndSignIn(phone: String, password: String) {
        onNodeWithTag("tab_PROFILE").performClick()
        waitFor(hasText("Log Out"))
        // performScrollTo brings the button into view first, since a click on a node that is off
        // screen may not reach it.
        onNodeWithText("Log Out").performScrollTo().performClick()
        waitFor(hasTestTag("onboard_sign_in_button"))
        onNodeWithTag("onboard_sign_in_button").clickOnMain()
        waitFor(hasSetTextAction())
        // The first editable field is the phone or email, and the second is the password.
        onAllNodes(hasSetTextAction())[0].performTextInput(phone)
        onAllNodes(hasSetTextAction())[1].performTextInput(password)
        onAllNodes(hasText("Continue"))[0].clickOnMain()
    }

    @Test
    fun `log out from the profile tab, sign in again, and the staff notification opens the staff tools`() =
        signedIn("9800000005", "maya@1234") {
            // Sign-in, logout and sign-in again all go through the real screens before the
            // notifications tab is used.
            waitFor(hasTestTag("tab_PROFILE"))
            logOutAndSignIn("9800000005", "maya@1234")
            waitFor(hasTestTag("tab_NOTIFICATIONS"))
            onNodeWithTag("tab_NOTIFICATIONS").performClick()
            waitFor(hasText("You were added to the office staff"))
            // The notification opens a detail view whose button then leads to the staff tools.
            onNodeWithText("You were added to the office staff").performClick()
            waitFor(hasText("View staff member"))
            onNodeWithText("View staff member").clickOnMain()
            waitFor(hasText("Staff tools"))
        }

    @Test
    fun `after the teacher logs out, the student signed in next sees no pay card`() =
        signedIn("9800000002", "ram#teach1") {
            // The teacher's home shows the pay card, which the check at the end expects to be gone
            // for the student.
            waitFor(hasText("My pay"))
            logOutAndSignIn("9800000001", "asha@1234")
            // The student's own in-app message shows after this sign-in too; she closes it.
            waitFor(hasText("Live revision week"))
            onAllNodes(hasContentDescription("Close"))[0].performClick()
            waitFor(hasTestTag("tab_CHATS"))
            // Opening the chats tab and then coming back to home makes the home screen compose
            // again for the new user.
            onNodeWithTag("tab_CHATS").performClick()
            waitFor(hasText("Physics batch A"))
            onNodeWithTag("tab_HOME").performClick()
            waitForIdle()
            // Asserted after waitForIdle, so the check sees the settled home screen.
            onNodeWithText("My pay").assertDoesNotExist()
        }

    @Test
    fun `a student reaches reels, audio and a chat thread from the tabs, and its course card opens the course`() =
        signedIn("9800000001", "asha@1234") {
            waitFor(hasTestTag("tab_CHATS"))
            // Reels and audio tabs are tapped in passing; only the chat path is waited on.
            onNodeWithTag("tab_REELS").performClick()
            onNodeWithTag("tab_AUDIO").performClick()
            onNodeWithTag("tab_CHATS").performClick()
            waitFor(hasText("Study Hub Office"))
            onNodeWithText("Study Hub Office").clickOnMain()
            val thread = hasText("Open the course, then the Notes tab, and tap the download icon.")
            waitFor(thread)
            // The scroll is done in the scrollable node that holds the thread's text, so the
            // course card's View button inside that thread is brought into view.
            onNode(hasScrollToNodeAction() and hasAnyDescendant(thread)).performScrollToNode(hasText("View"))
            onNodeWithText("View").clickOnMain()
            waitFor(hasText("Course Description"))
        }

    /** POSTs [body] to the stand-in as [token] (none: signed out); the answer's text. */
    private fun post(path: String, body: String, token: String? = null): String {
        // The URL is built from the same system property as the app's own, so these calls reach
        // the running backend.
        val request = java.net.http.HttpRequest.newBuilder(java.net.URI("${System.getProperty("selvario.api.url")}/$path"))
            .header("Content-Type", "application/json")
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .POST(java.net.http.HttpRequest.BodyPublishers.ofString(body)).build()
        // A new HttpClient is made for each call, and the body is returned as text whatever the
        // status code.
        return java.net.http.HttpClient.newHttpClient().send(request, java.net.http.HttpResponse.BodyHandlers.ofString()).body()
    }

    @Test
    fun `a ringing call opens the call screen, is answered, hung up and closed`() = signedIn("9800000001", "asha@1234") {
        waitFor(hasTestTag("tab_HOME"))
        // Logging in as a second account over plain HTTP gives that account its own token,
        // separate from the app's session.
        val login = post("api/auth/login", """{"phone":"9800000002","password":"ram#teach1"}""")
        // The token is pulled from the JSON reply with a regex rather than parsed; the non-null
        // assertion fails the test if the reply holds none.
        val token = Regex("\"token\":\"([^\"]+)\"").find(login)!!.groupValues[1]
        // That second account rings the signed-in user, which should make the app show the
        // incoming call screen.
        post("api/calls/ring", """{"to":"9800000001"}""", token)
        waitFor(hasText("Incoming call"))
        onNodeWithContentDescription("Answer").performClick()
        waitFor(hasContentDescription("Hang up"))
        onNodeWithContentDescription("Hang up").performClick()
        waitFor(hasText("Call ended"))
        // Closing the ended call returns to home, which the last wait checks.
        onNodeWithContentDescription("Close").clickOnMain()
        waitFor(hasTestTag("tab_HOME"))
    }

    @Test
    fun `the profile's calls entry opens the call log`() = signedIn("9800000001", "asha@1234") {
        waitFor(hasTestTag("tab_PROFILE"))
        onNodeWithTag("tab_PROFILE").performClick()
        waitFor(hasText("My calls"))
        // The entry is scrolled into view before the tap, since it can sit below the fold of the
        // profile.
        onNodeWithText("My calls").performScrollTo().clickOnMain()
        // The call log shows a flagged entry and an entry for the office.
        waitFor(hasText("Flagged"))
        waitFor(hasText("Study Hub Office"))
    }

    @Test
    fun `the student's top bar opens the AI chat`() = signedIn("9800000001", "asha@1234") {
        waitFor(hasContentDescription("Ask AI"))
        // The AI button is reached from the student's top bar, and the wait passes once the
        // assistant screen shows.
        onNodeWithContentDescription("Ask AI").clickOnMain()
        waitFor(hasText("Ask the assistant"))
    }

    @Test
    fun `a teacher opens expense claims from the home card, and the office link opens the office inbox`() =
        signedIn("9800000002", "ram#teach1") {
            waitFor(hasContentDescription("Office"))
            // The office link switches to the chats tab, which the assertion checks is selected
            // before the inbox shows.
            onNodeWithContentDescription("Office").performClick()
            onNodeWithTag("tab_CHATS").assertIsSelected()
            waitFor(hasText("Office inbox"))
            onNodeWithTag("tab_HOME").performClick()
            waitFor(hasText("Expense claims"))
            onNodeWithText("Expense claims").clickOnMain()
            // Leaving the home screen is detected by the home tab's tag disappearing, since the
            // screen opened here has no bottom bar.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasTestTag("tab_HOME")).fetchSemanticsNodes().isEmpty() }
        }

    @Test
    fun `a course link given on the command line opens the course`() = signedIn(
        "9800000001", "asha@1234",
        before = { DeepLinks.open("https://admin.learning.example/course/c-101/COURSE") },
    ) {
        // The app goes straight from start to the linked course, so the home tab's tag is gone
        // once the course screen shows.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasTestTag("tab_HOME")).fetchSemanticsNodes().isEmpty() }
        waitFor(hasText("Loksewa Kharidar Complete"))
    }
}
