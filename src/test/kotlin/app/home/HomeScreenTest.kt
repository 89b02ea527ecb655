/*
 * Drives the signed-in HomeScreen inside the app's full Koin modules against a BackendStub HTTP
 * server. The tests cover its tabs and dashboard sections, which callbacks its taps invoke, how
 * leaving the screen treats reels and audio, and whether coming back reloads chats. start signs in
 * once through a throwaway Koin and points selvario.api.url at the stub's port. showHome then
 * composes the screen, recording each callback the tests care about as a string in opened. stop
 * undoes the global state: the Koin context, the main dispatcher, the stub and the system
 * property.
 */
package app.home

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.style.AppTheme
import com.selvario.audio.AudioFavourites
import com.selvario.audio.AudioPlayback
import com.selvario.audio.AudioSink
import com.selvario.audio.AudioTrack
import com.selvario.audio.MediaSource
import com.selvario.audio.PlaybackListener
import di.appModules
import com.selvario.chat.ChatStore
import com.selvario.reels.ReelStore
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import network.AuthApi
import network.createPrimaryClient
import network.networkModule
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.dsl.koinApplication
import com.selvario.session.UserSession
import storage.FileStorage
import stubs.BackendStub
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** The signed-in home screen against the stand-in: its tab bar, the dashboard's sections, the profile tab. */
@OptIn(ExperimentalTestApi::class)
class HomeScreenTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    @BeforeEach
    fun start() {
        // FileStorage is initialised on this test's temp dir before the login below, which keeps
        // its session there.
        FileStorage.init("home-screen-test", dir)
        // Port 0 lets the stub take a free port, read back through stub.port.
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        // Signs in once; the session is kept in the file storage the screen's Koin reads.
        val koin = koinApplication { modules(networkModule) }
        runBlocking { koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234") }
        // The login's primary HttpClient is closed explicitly before its Koin app, so nothing from
        // setup stays open during the test.
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
    }

    @AfterEach
    fun stop() {
        // The screen's KoinApplication and the test's main dispatcher go, so later tests start clean.
        stopKoin()
        Dispatchers.resetMain()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    /** The view models' owner the screen ran under. */
    private var models: ViewModelStoreOwner? = null

    /**
     * A LifecycleOwner whose state the test sets by hand; a test passes its own Host to move the
     * screen between CREATED and RESUMED.
     */
    private class Host : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this)
        override val lifecycle: Lifecycle get() = registry
    }

    /**
     * Composes HomeScreen and runs check inside the same compose test. shown decides whether
     * HomeScreen is in the composition. opened collects the strings from the callbacks tests
     * assert on, plus every URI given to the UriHandler. host is the lifecycle owner the screen
     * sees, and HomeScreen's other callbacks are no-ops.
     */
    private fun showHome(
        shown: State<Boolean> = mutableStateOf(true),
        opened: MutableList<String> = mutableListOf(),
        host: Host = Host(),
        check: androidx.compose.ui.test.ComposeUiTest.() -> Unit,
    ) = runComposeUiTest {
        // The host is resumed before setContent, so the screen starts out RESUMED.
        host.registry.currentState = Lifecycle.State.RESUMED
        setContent {
            val browser = object : UriHandler {
                override fun openUri(uri: String) { opened += "browser $uri" }
            }
            models = LocalViewModelStoreOwner.current
            CompositionLocalProvider(LocalLifecycleOwner provides host, LocalUriHandler provides browser) {
                KoinApplication(application = { modules(appModules) }) {
                    // AppTheme and HomeScreen sit inside the if while KoinApplication stays
                    // outside, so setting shown to false removes the screen but keeps Koin and its
                    // singletons alive.
                    if (shown.value) AppTheme {
                        HomeScreen(
                            {}, {}, {}, { _, _, _, _ -> }, { opened += "sections $it" }, {}, { _, _ -> }, { opened += "audio home" },
                            { id, type -> opened += "course $id $type" }, { _, _ -> },
                            { id, _ -> opened += "category $id" }, {}, {}, { _, _, _ -> }, {}, { _, _ -> }, {}, {}, {}, {}, { _, _ -> },
                            {}, {}, {}, { _, _ -> }, { _, _ -> }, { _, _ -> }, { _, _ -> }, {}, {}, { _, _ -> },
                            { _, _, _ -> }, {}, goSavedReels = { opened += "saved reels" },
                        )
                    }
                }
            }
        }
        check()
    }

    @Test
    fun `shows the tab bar, the stand-in's dashboard sections and the user on the profile tab`() = showHome {
        onNodeWithTag("tab_HOME").assertExists()
        onNodeWithTag("tab_PROFILE").assertExists()
        // Dashboard sections arrive asynchronously, so each is waited for by tag or text before
        // the profile tab is clicked.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasTestTag("section_BANNER")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithTag("section_SEARCH_VIEW").assertExists()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Loksewa preparation 2025")).fetchSemanticsNodes().isNotEmpty() }

        onNodeWithTag("tab_PROFILE").performClick()
        // The profile tab loads the user separately, hence a second wait.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Asha Shrestha")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Asha Shrestha").assertExists()
    }

    @Test
    fun `a banner, a category, view more, the audio entry and the reels tab's saved reels open their screens`() {
        val opened = mutableListOf<String>()
        showHome(opened = opened) {
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Loksewa preparation 2025")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Loksewa preparation 2025").performClick()
            // The banner's course id and type come through the course callback as the string
            // course c-101 COURSE.
            waitUntil(timeoutMillis = 10_000) { "course c-101 COURSE" in opened }
            onNodeWithTag("dashboard_list").performScrollToNode(hasText("Popular courses"))
            // A free course's card says so.
            onNodeWithText("FREE").assertExists()
            // Index 0 is the first View more on the list, which the test expects to belong to
            // section cw-1.
            onAllNodes(hasText("View more", ignoreCase = true))[0].performClick()
            waitUntil(timeoutMillis = 10_000) { "sections cw-1" in opened }
            // substring = false matches the category tile whose text is exactly Loksewa, not the
            // banner whose text contains the word.
            onNodeWithTag("dashboard_list").performScrollToNode(hasText("Loksewa", substring = false))
            onNodeWithText("Loksewa", substring = false).performClick()
            waitUntil(timeoutMillis = 10_000) { "category cat-1" in opened }
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasTestTag("home_audio_entry")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithTag("home_audio_entry").performClick()
            waitUntil(timeoutMillis = 10_000) { "audio home" in opened }
            onNodeWithTag("tab_REELS").performClick()
            onNodeWithContentDescription("Saved reels").performClick()
            // Read right after the click with no wait, as the last string appended to opened.
            assertEquals("saved reels", opened.last())
        }
    }

    @Test
    fun `a live class card opens the class's meeting link`() {
        val opened = mutableListOf<String>()
        showHome(opened = opened) {
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasTestTag("dashboard_list")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithTag("dashboard_list").performScrollToNode(hasText("Constitution of Nepal – part 3"))
            onNodeWithText("Constitution of Nepal – part 3").performClick()
            // The live class card opens its link through LocalUriHandler, which the fake handler
            // records with a browser prefix.
            waitUntil(timeoutMillis = 30_000) { "browser https://meet.studyhub.example/z-1" in opened }
        }
    }

    @Test
    fun `leaving the home screen stops the reels, the audio plays on past it and stops when it goes after log-out`() {
        val shown = mutableStateOf(true)
        // Finds the ReelStore among the view models of the owner the screen ran under, or null
        // before the reels tab has made one.
        fun reels() = models!!.viewModelStore.let { store -> store.keys().mapNotNull { store[it] as? ReelStore }.firstOrNull() }
        var stops = 0
        // Every sink the player makes counts its stop calls, and load passes play straight to the
        // listener, so isPlaying can become true without real audio.
        AudioPlayback.setSinkFactory {
            object : AudioSink {
                override var listener: PlaybackListener? = null
                override fun load(source: MediaSource, startMs: Long, play: Boolean) = listener?.onStateChanged(play, false) ?: Unit
                override fun onMediaLoaded(source: MediaSource, playWhenReady: Boolean, resetClock: Boolean) {}
                override fun resume() {}
                override fun pause() {}
                override fun seek(position: Long) {}
                override fun setRate(value: Float) {}
                override fun setVolume2(value: Float) {}
                override fun stop() { stops++ }
            }
        }
        showHome(shown) {
            val queue = GlobalContext.get().get<AudioFavourites>()
            runOnIdle { queue.playTracks(listOf(AudioTrack("t1", "Track one", url = "http://127.0.0.1/t1.mp3")), 0, null) }
            waitUntil(timeoutMillis = 10_000) { queue.queue.value.isPlaying }
            onNodeWithTag("tab_REELS").performClick()
            waitUntil(timeoutMillis = 30_000) { reels() != null }
            assertFalse(reels()!!.stopped.value)
            // Taking HomeScreen out of composition must stop the reels but not the audio: stops
            // stays 0.
            shown.value = false
            waitForIdle()
            assertEquals(true, reels()!!.stopped.value)
            assertEquals(0, stops)
            // Back into composition while still signed in, before the log-out half of the test.
            shown.value = true
            waitForIdle()
            // After UserSession.clear, removing the screen again stops the sink exactly once and
            // leaves the queue inactive.
            GlobalContext.get().get<UserSession>().clear()
            shown.value = false
            waitForIdle()
            assertEquals(1, stops)
            assertFalse(queue.queue.value.isActive)
        }
    }

    @Test
    fun `coming back to the home screen reloads the chat list`() {
        val host = Host()
        showHome(host = host) {
            val chats = GlobalContext.get().get<ChatStore>()
            waitUntil(timeoutMillis = 30_000) { chats.chatsFlow().value.any { it.id == "c-sita-1001" } }
            // The same account writes in a chat from elsewhere while the home screen is away.
            host.registry.currentState = Lifecycle.State.CREATED
            // The message is posted through a client of its own, closed right after, not through
            // the screen's ChatStore.
            val client = createPrimaryClient(UserSession())
            runBlocking {
                client.post("api/chats/c-sita-1001/messages") {
                    contentType(ContentType.Application.Json)
                    setBody("""{"text":"Sent elsewhere","clientId":"elsewhere-1"}""")
                }
            }
            client.close()
            // Returning to RESUMED is what must bring the new last message into chatsFlow within
            // the 30-second wait.
            host.registry.currentState = Lifecycle.State.RESUMED
            waitUntil(timeoutMillis = 30_000) {
                chats.chatsFlow().value.first { it.id == "c-sita-1001" }.lastMessage == "Sent elsewhere"
            }
        }
    }
}
