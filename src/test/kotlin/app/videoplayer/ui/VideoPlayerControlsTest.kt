package app.videoplayer.ui

import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import app.player.BottomSheet
import app.player.model.PlaybackSpeed
import org.junit.jupiter.api.Test

/**
 * Job 1 of the player stack: the player's own controls, as a lesson or a preview hosts them
 * through videoPlayer, drive its state: play/pause, a seek step, the lock, and the settings sheet's
 * mute and speed.
 */
@OptIn(ExperimentalTestApi::class)
class VideoPlayerControlsTest {

    @Test
    fun `the controls pause, step forward, lock, mute and change the speed`() = runComposeUiTest {
        val sheet = BottomSheet(mainUrl = "file:///no-such-lesson.mp4").apply { totalTime = 60f }
        setContent {
            videoPlayer(Modifier.size(800.dp, 450.dp), sheet, isInLandscape = false, showOptionsSheet = false, onShowOptionsSheet = {})
        }
        // The player's icons act once their press animation has run.
        onNodeWithContentDescription("Play/Pause").performClick()
        waitUntil { sheet.isPaused }
        onNodeWithContentDescription("Fast Forward").performClick()
        waitUntil { sheet.seekTarget == 10f }

        onNodeWithContentDescription("Settings").performClick()
        onNodeWithText("Mute").performClick()
        waitUntil { sheet.isMuted }
        onNodeWithContentDescription("Settings").performClick()
        onNodeWithText("Playback Speed").performClick()
        onNodeWithText("1.5x").performClick()
        waitUntil { sheet.speed() == PlaybackSpeed.X1_5 }

        onNodeWithContentDescription("Lock").performClick()
        waitUntil { onAllNodes(hasContentDescription("Unlock")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("Play/Pause").assertDoesNotExist()
    }
}
