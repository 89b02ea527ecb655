/*
 * Starts the platform's own network settings program, and logs rather than throws when it cannot
 * be started.
 */
package platform

import diagnostics.AppLog

/** Opens the computer's network settings, where a lost connection is mended. */
object Settings {

    fun open() {
        val command = when (currentOs()) {
            OsType.WINDOWS -> listOf("cmd", "/c", "start", "ms-settings:network")
            OsType.MAC -> listOf("open", "x-apple.systempreferences:com.apple.preference.network")
            OsType.LINUX, OsType.OTHER -> listOf("nm-connection-editor")
        }
        // Only a failed start is caught, such as a missing program; the command's exit result is
        // not checked.
        runCatching { ProcessBuilder(command).start() }
            .onFailure { AppLog.log("W", "Settings", "could not open the network settings: $command", it) }
    }
}
