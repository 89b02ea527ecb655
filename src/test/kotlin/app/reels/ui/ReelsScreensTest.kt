package app.reels.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.selvario.reels.ReelFeed
import com.selvario.reels.ReelStore
import com.selvario.reels.ReelsApi
import com.selvario.reels.reelsModule
import kotlinx.coroutines.runBlocking
import network.AuthApi
import network.EnrollResult
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals

/** The reels feed and the saved reels on their pieces, against the stand-in. */
@OptIn(ExperimentalTestApi::class)
class ReelsScreensTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin
    private val api get() = standIn.koin.get<ReelsApi>()

    @BeforeEach
    fun start() {
        standIn = StandInKoin("reels-ui-test", dir, reelsModule)
        runBlocking { standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234") }
    }

    @AfterEach
    fun stop() = standIn.close()

    private fun ComposeUiTest.waitFor(text: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** How far the reel on screen has played, in ms, as its progress bar tells. */
    private fun ComposeUiTest.playedMs(): Float =
        onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes()
            .maxOfOrNull { it.config[SemanticsProperties.ProgressBarRangeInfo].current } ?: 0f

    private fun watched(): List<String> = runBlocking {
        ((api.feed(null, "watched", null, null) as EnrollResult.Success).data!!).reels.map { it.id }
    }

    @Test
    fun `the feed moves by key, likes and reports the watch time of the reel it left`() = runComposeUiTest {
        val store = ReelStore(api, ReelFeed())
        setContent { ReelsScreen(null, null, true, {}, {}, {}, { _, _ -> }, store) }
        waitFor("Newton's laws in 60 seconds")
        // The first reel plays (VLC, in real time) until its bar has moved 2 s on from where it was first
        // seen, enough watch time to be reported, then Down moves on. Each check moves the screen's clock
        // by one 100 ms progress poll, so the watch time grows by what played between two checks.
        var from = 0f
        waitUntil(timeoutMillis = 30_000) {
            mainClock.advanceTimeBy(100)
            val played = playedMs()
            if (from == 0f) from = played
            from > 0f && played - from >= 2_000f
        }
        onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        waitFor("Speed vs velocity")
        waitUntil(timeoutMillis = 30_000) { "r-1" in watched() }
        onNodeWithContentDescription("Like").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasContentDescription("Unlike")).fetchSemanticsNodes().isNotEmpty() }
        onRoot().performKeyInput { pressKey(Key.DirectionUp) }
        waitFor("Newton's laws in 60 seconds")
    }

    @Test
    fun `the saved reels open one and unsave it`() = runComposeUiTest {
        runBlocking { api.save("r-2", true) }
        val opened = mutableListOf<String>()
        setContent { SavedReelsScreen({}, { opened += it }, ReelStore(api, ReelFeed(saved = true))) }
        waitFor("Speed vs velocity")
        onNodeWithText("Speed vs velocity").performClick()
        assertEquals(listOf("r-2"), opened)
        onNodeWithContentDescription("Remove from saved").performClick()
        waitFor("Reels you save show up here.")
        assertEquals(emptyList(), runBlocking { (api.saved() as EnrollResult.Success).data!!.reels })
    }
}
