package com.selvario.common.security

import diagnostics.AppLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Notices remote-control and automation tools running on this computer: while one runs,
 * [detectedTool] names it and the main window shows a warning. The running processes come from
 * [CaptureGuard]'s look at them.
 */
object ToolDetector {

    /** Executable names (without extension, lower case) of remote-control and automation tools. */
    private val tools = mapOf(
        "anydesk" to "AnyDesk",
        "teamviewer" to "TeamViewer",
        "rustdesk" to "RustDesk",
        "ultraviewer" to "UltraViewer",
        "ammyy_admin" to "Ammyy Admin",
        "x11vnc" to "VNC",
        "vncserver" to "VNC",
        "winvnc" to "VNC",
        "tvnserver" to "VNC",
        "chrome-remote-desktop-host" to "Chrome Remote Desktop",
        "remoting_host" to "Chrome Remote Desktop",
        "autohotkey" to "AutoHotkey",
        "autoit3" to "AutoIt",
        "xdotool" to "xdotool",
    )

    private val detected = MutableStateFlow<String?>(null)

    /** The name of the running tool the user has not yet closed the warning for, or null. */
    val detectedTool: StateFlow<String?> = detected.asStateFlow()

    /** The tool whose warning was closed; it is not shown again while that tool keeps running. */
    @Volatile
    private var closedTool: String? = null

    /** Takes the command lines of the running processes and updates [detectedTool]. */
    fun check(commands: List<String>) {
        val tool = runningTool(commands)
        if (tool != closedTool) closedTool = null
        val shown = tool?.takeIf { it != closedTool }
        if (detected.value != shown) {
            AppLog.log("W", "Security", if (shown != null) "remote-control tool running: $shown" else "remote-control tool closed")
        }
        detected.value = shown
    }

    /** Closes the warning about the detected tool. */
    fun closeDetectedTool() {
        closedTool = detected.value
        detected.value = null
    }

    /** The display name of the first command among [commands] that is a known tool, or null. */
    fun runningTool(commands: List<String>): String? = commands.firstNotNullOfOrNull { command ->
        val name = command.substringAfterLast('/').substringAfterLast('\\').lowercase().substringBefore(".exe")
        tools[name]
    }
}
