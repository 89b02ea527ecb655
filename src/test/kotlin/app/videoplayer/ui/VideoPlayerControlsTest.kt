package app.videoplayer.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.NavigationEventInput
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import app.player.BottomSheet
import app.player.model.PlaybackSpeed
import app.player.model.PlayerConfig
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import stubs.VideoMedia
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * The player's own controls, as a lesson hosts them through
 * videoPlayer, drive VLC playing a real video: pause, the settings sheet's mute and speed, full
 * screen, a seek step, Play after the end (it starts again), and the lock; the audio and subtitle
 * menus list the tracks VLC finds. Each step waits for the
 * player's state, as VLC may be slow to answer on a busy machine.
 */
@OptIn(ExperimentalTestApi::class)
class VideoPlayerControlsTest {

    @TempDir
    lateinit var dir: File

    private fun ComposeUiTest.waitFor(condition: () -> Boolean) = waitUntil(timeoutMillis = 30_000, condition = condition)

    private fun ComposeUiTest.waitForText(text: String) = waitFor { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun `the controls pause, mute, change the speed, go full screen, step, replay and lock`() = runComposeUiTest {
        // 20 s of ffmpeg's test picture with a key frame every second, so that a seek lands near its target.
        val video = File(dir, "lesson.mp4")
        ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10",
            "-t", "20", "-g", "10", "-pix_fmt", "yuv420p", video.path).inheritIO().start().waitFor()
        val sheet = BottomSheet(mainUrl = "file://${video.absolutePath}")
        setContent {
            videoPlayer(Modifier.size(800.dp, 450.dp), sheet, PlayerConfig(autoHideControls = false),
                isInLandscape = false, showOptionsSheet = false, onShowOptionsSheet = {})
        }
        // VLC has opened the video and plays it.
        waitFor { sheet.totalTime == 20f && !sheet.isPaused && sheet.currentTime > 0f }

        onNodeWithContentDescription("Play/Pause").performClick()
        waitFor { sheet.isPaused }

        onNodeWithContentDescription("Settings").performClick()
        waitForText("Mute")
        onNodeWithText("Mute").performClick()
        waitFor { sheet.isMuted }
        onNodeWithContentDescription("Settings").performClick()
        waitForText("Playback Speed")
        onNodeWithText("Playback Speed").performClick()
        waitForText("1.5x")
        onNodeWithText("1.5x").performClick()
        waitFor { sheet.speed() == PlaybackSpeed.X1_5 }

        onNodeWithContentDescription("FullScreen").performClick()
        waitFor { sheet.isFullScreen() }

        val before = sheet.currentTime
        onNodeWithContentDescription("Fast Forward").performClick()
        waitFor { sheet.seekTarget == before + 10f }

        // Played on from the step, the video ends; Play then starts it again from the start.
        onNodeWithContentDescription("Play/Pause").performClick()
        waitFor { !sheet.isPaused }
        waitFor { sheet.isPaused && sheet.currentTime > before + 10f }
        onNodeWithContentDescription("Play/Pause").performClick()
        waitFor { !sheet.isPaused && sheet.currentTime in 0.1f..3f }

        onNodeWithContentDescription("Lock").performClick()
        waitFor { onAllNodes(hasContentDescription("Unlock")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("Play/Pause").assertDoesNotExist()
    }
    @Test
    fun `the audio and subtitle menus list the video's tracks and a pick selects it`() = runComposeUiTest {
        // The stand-in's lesson video (its 90p copy): an English and a Hindi tone and an English subtitle.
        val video = VideoMedia(dir).also { assertTrue(it.ready) }.small
        val sheet = BottomSheet(mainUrl = "file://${video.absolutePath}")
        setContent {
            videoPlayer(Modifier.size(800.dp, 450.dp), sheet, PlayerConfig(autoHideControls = false),
                isInLandscape = false, showOptionsSheet = false, onShowOptionsSheet = {})
        }
        waitFor { sheet.audioTracks().size == 2 && sheet.subtitles().size == 1 }

        onNodeWithContentDescription("Settings").performClick()
        waitForText("Audio Track")
        onNodeWithText("Audio Track").performClick()
        waitForText("Hindi")
        onNodeWithText("Hindi").performClick()
        waitFor { sheet.selectedAudioTrack()?.language == "Hindi" }

        onNodeWithContentDescription("Settings").performClick()
        waitForText("Subtitles")
        onNodeWithText("Subtitles").performClick()
        waitForText("English")
        onNodeWithText("English").performClick()
        waitFor { sheet.selectedSubtitle()?.label == "English" }
    }

    @Test
    fun `Escape with a menu open closes the menu alone, and the next Escape leaves the player`() = runComposeUiTest {
        val sheet = BottomSheet(mainUrl = "file://${VideoMedia(dir).small.absolutePath}")
        var left = 0
        // Escape, as the window hands it on when nothing on screen takes the key: a back to the dispatcher.
        val escape = object : NavigationEventInput() { fun press() = dispatchOnBackCompleted() }
        fun pressEscape() = runOnIdle { escape.press() }
        setContent {
            val dispatcher = LocalNavigationEventDispatcherOwner.current!!.navigationEventDispatcher
            DisposableEffect(dispatcher) { dispatcher.addInput(escape); onDispose { dispatcher.removeInput(escape) } }
            // The viewer's own back, as the navigation graph takes it under the player.
            NavigationBackHandler(rememberNavigationEventState(NavigationEventInfo.None), true, onBackCompleted = { left++ })
            videoPlayer(Modifier.size(800.dp, 450.dp), sheet, PlayerConfig(autoHideControls = false),
                isInLandscape = false, showOptionsSheet = false, onShowOptionsSheet = {})
        }
        onNodeWithContentDescription("Settings").performClick()
        waitForText("Playback Speed")
        onNodeWithText("Playback Speed").performClick()
        waitForText("1.5x")
        pressEscape()
        waitFor { onAllNodes(hasText("1.5x")).fetchSemanticsNodes().isEmpty() }
        assertEquals(0, left)
        pressEscape()
        waitFor { left == 1 }
    }
}
