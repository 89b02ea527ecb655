package app.screen

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

/**
 * Desktop clipboard helper.
 */
object ClipboardHelper {

    /**
     * The result is false whether or not the copy succeeded.
     */
    fun copyToClipboard(text: String, label: String): Boolean {
        try {
            val clipboard = Toolkit.getDefaultToolkit().systemClipboard
            // A null owner registers no ownership-lost callback.
            clipboard.setContents(StringSelection(text), null)
        } catch (e: Throwable) {
            // Copy failures are ignored
        }
        // Always reports false on desktop
        return false
    }

    fun setEnabled(enabled: Boolean) {
        // No-op on desktop
    }
}
