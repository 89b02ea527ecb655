/*
 * On disposal, and only when saving is enabled, saves progress using the title read from the
 * state, then writes the sheet's selected chapter into that state.
 */
package app.videoplayer.ui

import app.player.BottomSheet
import app.player.model.PlayerConfig
import app.player2.saveProgressIfNeeded
import X.K_2
import X.aA

class ConditionalDisposer(
    private val config: PlayerConfig,
    private val sheet: BottomSheet,
    private val state: aA<*>
) : K_2 {
    override fun dispose() {
        if (config.isSaveEnabled()) {
            saveProgressIfNeeded(sheet, readTitle(state))
            setSeekJob(state, sheet.selectedChapter())
        }
    }
}
