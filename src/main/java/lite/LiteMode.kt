package lite

import app.progress.ShadowSettings
import media.DeviceProfile

/**
 * The start-up side of the lite graphics switch kept by [ShadowSettings]: the saved choice, the
 * computer's profile and whether the window draws without a graphics card.
 */
object LiteMode {

    interface ModeStore {
        fun savedMode(): String?
        fun saveMode(value: String)
    }

    private var weakComputer = false

    fun init(store: ModeStore, profile: DeviceProfile) {
        weakComputer = profile.isWeak
        ShadowSettings.configure(
            object : ShadowSettings.ModeStore {
                override fun getSavedMode(): String? = store.savedMode()
                override fun saveMode(mode: String) = store.saveMode(mode)
            },
            weakComputer
        )
    }

    /** The saved choice: "auto", "on" or "off". */
    fun choice(): String = ShadowSettings.getMode()

    fun isWeakComputer(): Boolean = weakComputer

    fun isLite(): Boolean = ShadowSettings.isEnabled()

    /** Drawing by the processor turns lite on while the choice is "auto". */
    fun setSoftwareRendering(software: Boolean) {
        ShadowSettings.setEnabledState(software)
    }
}
