package app.liveclass

import com.selvario.composemultiplatformwebview.native_.mac.MacWebViewNative
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Carries a live-class request to the host that shows the in-app class window.
 */
object LiveClassWindow {
    /**
     * Null means no request is pending; while one is, new requests are absorbed rather than
     * queued.
     */
    private val requests = MutableStateFlow<Request?>(null)
    val requestFlow: StateFlow<Request?> = requests

    @Volatile
    var enabled: Boolean = false

    /**
     * Each request gets a new id, so two requests for the same url stay distinct values.
     */
    private var nextRequestId = 0L

    fun requestWindow(url: String): Boolean {
        // The in-app window is only used when embedding is allowed and enabled; false tells the
        // caller to open the class itself.
        if (!embeddedWindow || !enabled) return false
        // A request is already pending, so the class counts as handled.
        if (requests.value != null) return true
        // If the native runtime can't be used, report why and don't claim the class as handled.
        val blocker = nativeError
        if (blocker == null) {
            requests.value = Request(url, nextRequestId++)
            return true
        }
        // Only macOS logs the fallback; other platforms fall back silently.
        if (macOs) System.err.println("[LiveClass] using the browser instead of the in-app window: $blocker")
        return false
    }

    /**
     * Clearing the request lets the next requestWindow call post a new one.
     */
    fun dismiss() {
        requests.value = null
    }

    data class Request(val url: String, val id: Long)

    // Can be turned off with -Dsaral.zoom.embedded=false.
    private val embeddedWindow: Boolean =
        !System.getProperty("saral.zoom.embedded").equals("false", ignoreCase = true)

    private val macOs =
        System.getProperty("os.name")?.lowercase()?.contains("mac") == true

    /**
     * Non-null when the in-app class window can't be used: the reason why. Computed once by
     * probing the native web view.
     */
    private val nativeError: String? by lazy { probeNativeWebView() }

    private fun probeNativeWebView(): String? {
        if (!macOs) return "the in-app class window is macOS only"
        // runCatching catches any Throwable, so a native load error becomes a message.
        return runCatching { MacWebViewNative.INSTANCE }
            .exceptionOrNull()
            ?.let { "the native web view could not be loaded (${it.javaClass.simpleName}: ${it.message})" }
    }
}
