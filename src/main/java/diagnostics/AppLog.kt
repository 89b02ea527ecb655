package diagnostics

import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import java.awt.Window
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The app's log: lines are kept in memory until [start], then written to `app.log` in the folder
 * given to [init] (and to standard error).
 */
object AppLog {

    private val pending = ArrayList<String>()
    private var writer: PrintWriter? = null
    private var started = false
    private var file: File? = null
    private val time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")

    val logFile: File? get() = file

    @Synchronized
    fun init(appName: String, version: String, dir: File) {
        dir.mkdirs()
        file = File(dir, "app.log")
        log("I", "Startup", "$appName $version on ${System.getProperty("os.name")} ${System.getProperty("os.arch")}, Java ${System.getProperty("java.version")}")
    }

    /** Opens the log file and writes what was logged before. */
    @Synchronized
    fun start() {
        val target = file ?: return
        writer = runCatching { PrintWriter(target.bufferedWriter()) }.getOrNull()
        started = true
        pending.forEach { writer?.println(it) }
        pending.clear()
        writer?.flush()
    }

    @Synchronized
    fun log(level: String, tag: String, msg: String, throwable: Throwable? = null) {
        val line = buildString {
            append(LocalDateTime.now().format(time)).append(' ').append(level).append(' ')
            append(tag).append(": ").append(msg)
            if (throwable != null) {
                val trace = StringWriter()
                throwable.printStackTrace(PrintWriter(trace))
                append('\n').append(trace.toString().trimEnd())
            }
        }
        System.err.println(line)
        val out = writer
        if (out == null) { if (!started) pending.add(line) } else out.println(line)
        if (level == "E" || level == "W") out?.flush()
    }

    @Synchronized
    fun flush() {
        writer?.flush()
    }

    /** Logs uncaught coroutine failures instead of losing them. */
    fun exceptionHandler(): CoroutineExceptionHandler = CoroutineExceptionHandler { context, t ->
        log("E", "Coroutine", "uncaught in $context", t)
    }

    /** Position, size and state of a window, for the log. */
    fun describe(window: Window): String {
        val b = window.bounds
        val state = (window as? java.awt.Frame)?.extendedState ?: 0
        return "bounds=${b.x},${b.y} ${b.width}x${b.height} state=$state visible=${window.isVisible} screens=${screenBounds().size}"
    }

    /** The bounds of every screen, empty where there is no display. */
    fun screenBounds(): List<Rectangle> =
        if (GraphicsEnvironment.isHeadless()) emptyList()
        else runCatching {
            GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.map { it.defaultConfiguration.bounds }
        }.getOrDefault(emptyList())
}
