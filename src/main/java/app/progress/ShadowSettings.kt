package app.progress

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Centralized holder for the lite mode switch.
 *
 * The mode is one of "auto", "on" or "off" and is held in Compose state.
 * Once the host app calls [configure], the saved mode is read from and
 * changes are saved through the given [ModeStore].
 */
object ShadowSettings {

    /** Lite state used in "auto" mode, together with the host's default. */
    private val enabledState: MutableState<Boolean> = mutableStateOf(false)
    private val modeState: MutableState<String> = mutableStateOf("auto")

    private var configured = false

    /**
     * This is a plain field, not Compose state, so changing it alone does not recompose readers of
     * isEnabled.
     */
    private var enabledByHost = false

    private var provider: ModeStore? = null

    /** True once [configure] has been called. */
    fun isConfigured(): Boolean = configured

    /** Default passed to [configure]. */
    fun isEnabledByHost(): Boolean = enabledByHost

    /** True when lite mode is active: forced by "on"/"off", else the "auto" state. */
    fun isEnabled(): Boolean {
        val mode = getMode()
        // Only "auto" can reach else, because stored modes are always validated. In auto, a host
        // default of true keeps lite on whatever setEnabledState says; only "off" overrides it.
        return when (mode) {
            "on" -> true
            "off" -> false
            else -> enabledByHost || getEnabledState()
        }
    }

    /** Lite state set through [setEnabledState]. */
    fun getEnabledState(): Boolean {
        return enabledState.value
    }

    fun setEnabledState(value: Boolean) {
        enabledState.value = value
    }

    /** Active mode: one of "auto", "on", "off". */
    fun getMode(): String {
        return modeState.value
    }

    private fun storeMode(mode: String) {
        modeState.value = mode
    }

    /**
     * Configure persistence and remember whether lite mode is enabled by
     * default. An unknown or missing saved mode falls back to "auto".
     *
     * @param store       where the chosen mode is read from and saved
     * @param enabled    whether lite mode is enabled by default
     */
    fun configure(store: ModeStore, enabled: Boolean) {
        provider = store
        enabledByHost = enabled
        val saved = store.getSavedMode()
        val resolvedMode = when (saved) {
            "auto",
            "on",
            "off" -> saved
            else -> "auto"
        }
        // Calling configure again swaps the store and re-reads the saved mode.
        storeMode(resolvedMode)
        configured = true
    }

    /** Set the mode directly; other values are ignored and save errors are swallowed. */
    fun setMode(mode: String) {
        if (mode != "auto" && mode != "on" && mode != "off") {
            return
        }
        storeMode(mode)
        // State is updated before saving, so a failing store never blocks the change. Before
        // configure the provider is null and nothing is saved.
        runCatching { provider?.saveMode(mode) }
    }

    interface ModeStore {
        fun getSavedMode(): String?
        fun saveMode(mode: String)
    }
}
