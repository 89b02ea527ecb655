package app.player2

import app.player.BottomSheet
import app.player.model.PlayerConfig
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** A position saved when the player leaves is resumed once. */
class PlaybackProgressTest {

    @Test
    fun savedPositionIsResumedOnceAndNotNearTheEnd() {
        val title = "file:///lesson-${System.nanoTime()}.mp4"
        val leaving = BottomSheet(mainUrl = title).apply { totalTime = 300f; currentTime = 42f }
        saveProgressIfNeeded(leaving, leaving.progressKey())

        val reopened = BottomSheet(mainUrl = title).apply { totalTime = 300f }
        assertEquals(42f, consumeSavedProgress(reopened, PlayerConfig()))
        assertNull(consumeSavedProgress(reopened, PlayerConfig()))

        // 290 s of 300 s counts as watched: nothing is saved for a resume.
        leaving.currentTime = 290f
        saveProgressIfNeeded(leaving, leaving.progressKey())
        assertNull(consumeSavedProgress(reopened, PlayerConfig()))
    }
}
