package natives

import diagnostics.AppLog
import java.io.File

/**
 * Makes the native libraries shipped with the app (under the packaged resources folder) visible
 * to JNA before any player or bridge asks for them.
 */
object NativeLibraries {

    fun load() {
        val dir = System.getProperty("compose.application.resources.dir")?.let(::File)
        if (dir == null || !dir.isDirectory) {
            AppLog.log("I", "Natives", "no packaged resources folder: the system's libraries are used")
            return
        }
        val current = System.getProperty("jna.library.path")
        val paths = listOfNotNull(current?.takeIf { it.isNotBlank() }, dir.absolutePath)
        System.setProperty("jna.library.path", paths.joinToString(File.pathSeparator))
        AppLog.log("I", "Natives", "jna.library.path=${System.getProperty("jna.library.path")}")
    }
}
