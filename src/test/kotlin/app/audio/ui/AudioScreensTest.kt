/*
 * Exercises the audio screens in a StandInKoin with audioModule, signed in before each test, with
 * AudioPlayback given a RecordingSink. The first test switches a state string between home, a book
 * id and now playing. It opens book ab-1, plays the book's second track, then seeks by tapping a
 * transcript line, and reads the results from AudioFavourites. The other tests render an
 * eleven-track queue and the player overlay for a lesson opened through AudioCatalog.
 */
package app.audio.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import audioplayer.AudioPlayerOverlay
import com.selvario.audio.AudioCatalog
import com.selvario.audio.AudioFavourites
import com.selvario.audio.AudioPlayback
import com.selvario.audio.AudioSink
import com.selvario.audio.AudioTrack
import com.selvario.audio.MediaSource
import com.selvario.audio.PlaybackListener
import com.selvario.audio.audioModule
import kotlinx.coroutines.runBlocking
import network.AuthApi
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinIsolatedContext
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals

/** A book's page plays from a track; now playing seeks by a transcript cue. */
@OptIn(ExperimentalTestApi::class)
class AudioScreensTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    /** An engine that only reports what it is asked to do. */
    private class RecordingSink : AudioSink {
        override var listener: PlaybackListener? = null
        /**
         * Loading, resuming and pausing report the new play state straight back through the
         * listener; with no listener set, each call does nothing.
         */
        override fun load(source: MediaSource, startMs: Long, play: Boolean) = listener?.onStateChanged(play, false) ?: Unit
        override fun onMediaLoaded(source: MediaSource, playWhenReady: Boolean, resetClock: Boolean) {}
        override fun resume() = listener?.onStateChanged(true, false) ?: Unit
        override fun pause() = listener?.onStateChanged(false, false) ?: Unit
        /**
         * A seek reports its target as the position, over a fixed length of 120000 ms; this is how
         * a transcript tap reaches the progress state.
         */
        override fun seek(position: Long) = listener?.onProgress(position, 120_000L) ?: Unit
        override fun setRate(value: Float) {}
        override fun setVolume2(value: Float) {}
        override fun stop() {}
    }

    @BeforeEach
    fun start() {
        standIn = StandInKoin("audio-ui-test", dir, audioModule)
        runBlocking { standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234") }
        // From here on, AudioPlayback is given a factory that yields a new RecordingSink.
        AudioPlayback.setSinkFactory { RecordingSink() }
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `the home opens a book, which plays from its second track, and a transcript line seeks`() = runComposeUiTest {
        val favourites = standIn.koin.get<AudioFavourites>()
        // Drives the when below: "home", "now", or any other value, which is read as a book id.
        var screen by mutableStateOf("home")
        setContent {
            KoinIsolatedContext(standIn.app) {
                when (screen) {
                    "home" -> AudioHomeScreen(false, {}, { screen = it }, { _, _ -> })
                    "now" -> NowPlayingScreen(onBack = {})
                    else -> AudioBookScreen(screen, null, {}, {})
                }
            }
        }
        // The home's books section shows each book's first track; it opens the book.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Chapter 1: Motion")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Chapter 1: Motion").performClick()
        // The home's book row calls back with the book id, and that id becomes the screen.
        assertEquals("ab-1", screen)
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Chapter 2: Force")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Chapter 2: Force").performClick()
        // Picking the second track queues the whole book: current track at-2 among three tracks.
        waitUntil(timeoutMillis = 10_000) { favourites.queue.value.currentTrack?.id == "at-2" }
        assertEquals(3, favourites.queue.value.tracks.size)

        runOnIdle { screen = "now" }
        onNodeWithText("Transcript").performClick()
        val line = "Acceleration is how fast the speed itself changes."
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(line)).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(line).performClick()
        // The tapped cue starts at 30000 ms, and RecordingSink.seek echoes that value back as
        // progress.
        waitUntil(timeoutMillis = 10_000) { favourites.progress.value.positionMs == 30_000L }
    }

    @Test
    fun `a queue where one row's id and place read as another's shows every row`() = runComposeUiTest {
        // "51" in row 0 and "5" in row 10 once made the same row key, which the list refuses.
        val ids = listOf("51") + (1..9).map { "t$it" } + "5"
        // Eleven tracks, with id 51 at place 0 and id 5 at place 10. Joining id and place gives
        // 510 for both rows, so a key built that way would collide. Playback starts at index 0.
        standIn.koin.get<AudioFavourites>().playTracks(ids.map { AudioTrack(it, "Track $it") }, 0, "revision")
        setContent {
            KoinIsolatedContext(standIn.app) {
                // A 3000 dp tall box gives room for all eleven rows, so Track 5 in the last row
                // can be found.
                Box(Modifier.requiredSize(800.dp, 3000.dp)) { NowPlayingScreen(onBack = {}) }
            }
        }
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Track 5")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun `a lesson's audio plays through the overlay, whose mini player stays on another screen while signed in`() = runComposeUiTest {
        setContent {
            KoinIsolatedContext(standIn.app) {
                AudioPlayerOverlay(false, "com.selvario.home.navigation.CourseDetail/{courseId}", {}, { _, _ -> }, {}) {}
            }
        }
        waitForIdle()
        // Opening lesson l-102 from outside the composition must bring its audio into the overlay,
        // seen by the title Morning revision.
        AudioCatalog.open("l-102")
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Morning revision")).fetchSemanticsNodes().isNotEmpty() }
    }
}
