/*
 * Saves the pick held in pickState for the given chat, or under a null id without a summary, then
 * calls onDone and shows "Theme set"; an error from naming the theme stops before onDone.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import com.selvario.chat.ThemePick
import kotlinx.coroutines.CoroutineScope

internal class SetThemeTask(
    private val summary: ChatSummary?,
    private val store: ChatStore,
    private val onMessage: (String) -> Unit,
    private val pick: ThemePick?,
    private val onDone: () -> Unit,
    private val updating: MutableState<Boolean>,
    private val pickState: MutableState<ThemePick>,
    private val errorState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This named path runs only when updating is set and a chat is given. A non-null error
        // skips the save and clears errorState.
        if (updating.value && summary != null) {
            val err = store.setThemeName(summary.id, pickState.value.key())
            if (err != null) {
                onMessage(err)
                errorState.value = false
                return
            }
            // The pick is kept only if it has a wallpaper or a bubble; otherwise null is saved
            // alongside the theme name.
            val kept = pickState.value.takeIf { it.wallpaper != null || it.bubble != null }
            store.saveTheme(summary.id, kept, false)
            onDone()
            onMessage("Theme set")
            return
        }
        // Without a given pick, saving is skipped when the chosen theme equals the stored one
        val saved = if (pick == null) store.themePickFor(summary?.id, summary?.themeName) else null
        // Both branches call onDone, so only the save differs between them.
        if (pick != null || pickState.value != saved) {
            store.saveTheme(summary?.id, pickState.value, false)
            onDone()
        } else {
            onDone()
        }
        onMessage("Theme set")
    }
}
