/*
 * When disposed with saving enabled, saves progress using the state's current bookmark before
 * replacing that bookmark with the sheet's selected chapter, so the previous value is saved.
 */
package app.videoplayer.ui

import app.player.BottomSheet
import app.player.model.PlayerConfig
import app.player2.saveProgressIfNeeded
import X.K_2
import X.aA

class ConditionalReleaseHandle(
    private val config: PlayerConfig,
    private val sheet: BottomSheet,
    private val state: aA<*>
) : K_2 {
    override fun dispose() {
        if (config.isSaveEnabled()) {
            saveProgressIfNeeded(sheet, readBookmark(state))
            writeBookmark(state, sheet.selectedChapter())
        }
    }
}
