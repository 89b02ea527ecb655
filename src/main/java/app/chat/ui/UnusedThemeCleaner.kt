package app.chat.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatStore

class UnusedThemeCleaner(
    private val store: ChatStore,
    private val stored: MutableState<Set<String>>,
) : DisposableEffectResult {
    /**
     * On dispose, removes stored themes that neither the global pick nor any chat's pick
     * references.
     */
    override fun dispose() {
        val prefs = store.themePrefsState.value
        // Theme ids still referenced by the global pick or by any chat's pick
        val used = (listOfNotNull(prefs.current?.themeId) + prefs.byChat.values.mapNotNull { it.themeId }).toSet()
        val unused = stored.value - used
        unused.forEach { store.removeTheme(it) }
    }
}
