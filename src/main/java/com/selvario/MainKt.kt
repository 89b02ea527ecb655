/*
 * Starts the desktop app and keeps it running until its windows close. prepareApp runs the
 * start-up steps in a fixed order: logging, renderer properties, native libraries, display
 * watching, the link handler, images, storage, dependency injection, video, monitoring, the
 * capture guard and lite mode. runWindowSystem then blocks inside the Compose application until it
 * ends, and afterwards exits the JVM. Daemon threads load the window icon and build the HTTP
 * clients alongside those steps, and WindowDiagnostics logs each window's life and its first frame
 * and pulls a lost window back onto a screen.
 */
package com.selvario

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.awaitApplication
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.map.Mapper
import com.selvario.common.monitoring.MonitoringService
import com.selvario.common.security.CaptureGuard
import di.initDependencies
import diagnostics.AppLog
import diagnostics.LogHooks
import diagnostics.ScreenGeometry
import display.DisplayMonitor
import io.github.vinceglb.filekit.PlatformFile
import io.ktor.client.HttpClient
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.io.File
import java.lang.management.ManagementFactory
import java.util.prefs.Preferences
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import lite.LiteFrameClock
import lite.LiteMode
import deeplink.DeepLinks
import media.DeviceProfile
import media.VideoPlayer
import natives.NativeLibraries
import network.primaryClientQualifier
import network.secondaryClientQualifier
import org.koin.java.KoinJavaComponent
import platform.OsType
import platform.currentOs
import storage.FileStorage

/**
 * Kotlin's default lazy is synchronized, so the icon is read from disk at most once, and a reader
 * that arrives while the icon thread is loading waits for that result.
 */
private val appIconLazy = lazy { loadAppIcon() }
private fun loadAppIcon(): Painter? = try {
    val compose = System.getProperty("compose.application.resources.dir")
    // Candidates are tried in order: the Compose resources directory if that property is set, then
    // two paths relative to the working directory; the first regular file found wins.
    val candidate =
        listOfNotNull(
            compose?.let { File(it, "app-icon.png") },
            File("windows/app-resources/common/app-icon.png"),
            File("../windows/app-resources/common/app-icon.png")
        )
            .firstOrNull { it.isFile }
    if (candidate == null) null
    else {
        // If ImageIO has no reader for the file it returns null, and the call below then throws,
        // so that case also ends in the catch and gives null.
        val image = ImageIO.read(candidate)
        BitmapPainter(image.toComposeImageBitmap())
    }
} catch (t: Throwable) {
    null
}
/**
 * Every read returns the same cached result; null means no candidate was found or loading failed.
 */
internal val appIcon: Painter? get() = appIconLazy.value

// Loads the icon ahead of time so the window does not wait for it.
private fun initAppIcon() {
    runCatching { appIcon }
}

@Volatile
private var secondScreenConnected = false

@Composable
internal fun SecondScreenCover(checking: Boolean) {
    // The cover fills the whole window with a dark background and centres its text.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419))
            .pointerInput(Unit) {
                // Swallows every pointer event so nothing below the cover can be used.
                awaitPointerEventScope {
                    while (true) {
                        // The loop reads each event in the Initial pass, the first one, and marks
                        // every change consumed; it ends only when the coroutine is cancelled as
                        // the cover leaves the composition.
                        awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
                    }
                }
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.widthIn(max = 520.dp).padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "A second screen is connected",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.W800,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(14.dp))
            // checking is true while the answer is still pending, and false once the cover stays
            // until the screen is gone.
            Text(
                text = if (checking)
                    "Checking whether your institute allows the app on a computer with a second screen…"
                else
                    "Study Hub cannot be used while a monitor, a projector or a TV is connected to this computer. Unplug it, or set the computer to show on its own screen only. The app comes back by itself.",
                color = Color.White.copy(alpha = 0.78f),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp
            )
        }
    }
}

/**
 * A null window, or any exception thrown while walking the components, gives false.
 */
internal fun hasInputMethodIssue(window: java.awt.Window?): Boolean =
    window?.let { runCatching { hasComponentWithoutInputMethod(it) }.getOrDefault(false) } ?: false

internal var mainWindow: java.awt.Window? = null
/**
 * Used as the coroutine context of runBlocking in runWindowSystem, so the whole window system runs
 * with it.
 */
private val liteSettings = LiteFrameClock()

// Logs the start and the duration of one startup step; a failure is logged, flushed and rethrown.
private fun runStartupStep(name: String, step: () -> Unit) {
    // Durations are whole milliseconds: 2_700_000 ns elapsed is logged as 2 ms, because integer
    // division drops the remainder.
    val started = System.nanoTime()
    AppLog.log("I", "Startup", "begin: $name")
    try {
        step()
        AppLog.log("I", "Startup", "done:  $name (${(System.nanoTime() - started) / 1_000_000} ms)")
    } catch (t: Throwable) {
        AppLog.log("E", "Startup", "FAILED: $name after ${(System.nanoTime() - started) / 1_000_000} ms", t)
        // Flushed before rethrowing so the failure line reaches the log even if the process then
        // dies.
        AppLog.flush()
        throw t
    }
}

/**
 * prepareApp must finish before the window system starts; runWindowSystem ends with System.exit,
 * so startApp does not return to main normally.
 */
fun startApp() {
    prepareApp()
    AppLog.log("I", "Startup", "starting the window system")
    runWindowSystem()
}

// Every start-up step before the first window.
internal fun prepareApp() {
    LaunchTiming.begin()
    // The log goes under .SelvaRio in the user's home directory; the version is "-" when the
    // jpackage property is absent.
    AppLog.init("Study Hub", System.getProperty("jpackage.app-version") ?: "-", File(System.getProperty("user.home"), ".SelvaRio"))
    // These renderer properties must be set before any window exists, which is why they come
    // first.
    if (System.getenv("SARAL_NO_VSYNC") == "1") {
        System.setProperty("skiko.vsync.enabled", "false")
    }
    // macOS uses Metal and Windows uses Direct3D; on any other OS the renderer keeps its default.
    if (currentOs() == OsType.MAC) {
        System.setProperty("skiko.renderApi", "METAL")
    }
    if (currentOs() == OsType.WINDOWS) {
        System.setProperty("skiko.renderApi", "DIRECT3D")
    }
    System.setProperty("skiko.gpu.priority", "discrete")
    System.setProperty("skiko.metal.gpu.priority", "discrete")
    System.setProperty("skiko.directx.gpu.priority", "discrete")
    if (System.getenv("SARAL_FPS") == "1") {
        System.setProperty("skiko.fps.enabled", "true")
        System.setProperty("skiko.fps.longFrames.show", "true")
    }
    AppLog.start()
    LogHooks.install()
    // Diagnostics only, so runCatching keeps a failure here from stopping start-up. A
    // 52_428_800-byte archive is shown as 50 MB, a missing file as MISSING, and no flag as "not
    // set".
    runCatching {
        val runtime = ManagementFactory.getRuntimeMXBean()
        val inputArguments = runtime.inputArguments
        val archivePath = inputArguments.firstOrNull { it.startsWith("-XX:SharedArchiveFile=") }
            ?.substringAfter("=")
        val archive = archivePath?.let {
            val file = File(it)
            if (file.isFile) "${file.length() / (1024 * 1024)} MB" else "MISSING"
        } ?: "not set"
        AppLog.log(
            "I", "Startup",
            "Java started ${System.currentTimeMillis() - runtime.startTime} ms ago; " +
                "vm=${System.getProperty("java.vm.info")}; class archive=${archivePath ?: "-"} ($archive)"
        )
    }
    // Daemon threads never keep the JVM alive, so the icon load cannot delay shutdown.
    Thread(::initAppIcon, "window-icon").apply {
        isDaemon = true
        start()
    }
    // Each runStartupStep rethrows its failure, so any failed step aborts prepareApp and the
    // window never opens.
    runStartupStep("native libraries") { NativeLibraries.load() }
    runStartupStep("display monitor") { DisplayMonitor.init() }
    // SupervisorJob keeps one failed child from cancelling the rest of the watch, and uncaught
    // errors go to AppLog's handler.
    DisplayMonitor.watch(
        CoroutineScope(Dispatchers.IO + SupervisorJob() + AppLog.exceptionHandler())
    )
    // The handler is installed only where the platform supports the open-URI action; elsewhere
    // incoming links are ignored.
    if (java.awt.Desktop.isDesktopSupported()) {
        val desktop = java.awt.Desktop.getDesktop()
        if (desktop.isSupported(java.awt.Desktop.Action.APP_OPEN_URI)) {
            desktop.setOpenURIHandler { event ->
                handleOpenUri(event)
            }
        }
    }
    runStartupStep("image loader") { setUpImageLoader() }
    runStartupStep("file storage") { FileStorage.init("team_sandesh_storage") }
    // Must run before warmUpNetwork starts, because that thread fetches the clients from Koin.
    runStartupStep("dependency injection") { initDependencies() }
    Thread(::warmUpNetwork, "network-warm").apply {
        isDaemon = true
        start()
    }
    runStartupStep("video player warm-up") { VideoPlayer.warmUp() }
    runStartupStep("monitoring service") { MonitoringService.start() }
    runStartupStep("screen capture guard") { CaptureGuard.start() }
    runStartupStep("lite graphics") {
        // The mode is kept in the user preferences under the key "choice". A read error gives
        // null, and a write error is ignored.
        val prefs = Preferences.userRoot().node("com/selvario/lite")
        LiteMode.init(
            object : LiteMode.ModeStore {
                override fun savedMode(): String? = runCatching { prefs.get("choice", null) }.getOrNull()
                override fun saveMode(value: String) {
                    runCatching {
                        prefs.put("choice", value)
                        // flush writes the choice to the backing store at once instead of at some
                        // later time.
                        prefs.flush()
                    }
                }
            },
            DeviceProfile.detect()
        )
        AppLog.log(
            "I", "Lite",
            "choice=${LiteMode.choice()} (${DeviceProfile.describe()}) weakComputer=${LiteMode.isWeakComputer()} -> lite=${LiteMode.isLite()}"
        )
    }
}

private fun runWindowSystem() {
    // runBlocking holds the calling thread until awaitApplication returns, which happens when the
    // application's windows are closed.
    runBlocking(liteSettings) {
        awaitApplication {
            // The main window: closing it ends the whole application. It registers itself as
            // mainWindow and runs WindowDiagnostics, and covers the app while a second screen is
            // connected.
            MainContent.mainWindowContent(this)
        }
    }
    AppLog.log("I", "Startup", "the window system ended: main() is finished")
    // exit(0) ends the JVM even if non-daemon threads or the display watch are still running.
    System.exit(0)
}

@Composable
internal fun FrameWindowScope.WindowDiagnostics() {
    val window = window
    // Keyed on the window, so the listener is added once per window and removed when the window
    // leaves the composition.
    DisposableEffect(window) {
        AppLog.log("I", "Window", "created: " + AppLog.describe(window))
        val logger = object : WindowAdapter() {
            override fun windowOpened(e: WindowEvent) {
                AppLog.log("I", "Window", "opened: " + AppLog.describe(window))
            }
            override fun windowIconified(e: WindowEvent) {
                AppLog.log("I", "Window", "minimised")
            }
            override fun windowDeiconified(e: WindowEvent) {
                AppLog.log("I", "Window", "restored")
            }
            override fun windowClosing(e: WindowEvent) {
                AppLog.log("I", "Window", "closing")
            }
        }
        window.addWindowListener(logger)
        onDispose {
            AppLog.log("I", "Window", "removed from the screen")
            window.removeWindowListener(logger)
        }
    }
    LaunchedEffect(window) {
        val started = System.nanoTime()
        // True once a frame was drawn, null when none came within 15 s.
        val drawn = withTimeoutOrNull(15_000L) {
            withFrameNanos { }
            true
        } ?: false
        val elapsed = (System.nanoTime() - started) / 1_000_000
        if (drawn) {
            LaunchTiming.firstFrameShown()
            // Any error reading the render API, or a window that is not a ComposeWindow, gives
            // "unknown".
            val api = runCatching { (window as? ComposeWindow)?.renderApi?.name }.getOrNull() ?: "unknown"
            if (api.startsWith("SOFTWARE")) {
                // A SOFTWARE render API is reported to LiteMode as software rendering.
                LiteMode.setSoftwareRendering(true)
            }
            AppLog.log(
                if (api.startsWith("SOFTWARE")) "W" else "I",
                "Window",
                "first frame drawn after $elapsed ms with $api" +
                    (if (api.startsWith("SOFTWARE")) " (NO graphics card: everything is drawn by the processor, slow)" else "") +
                    "; " + AppLog.describe(window)
            )
        } else {
            AppLog.log(
                "W", "Window",
                "NO FRAME was drawn in 15 s: the window exists but nothing is rendered into it (renderApi=" +
                    System.getProperty("skiko.renderApi") + ", a graphics driver or GPU problem). " +
                    AppLog.describe(window)
            )
        }
        // The window is checked right after the first frame or the timeout, then again 3 s later,
        // to catch a window that is minimised or moved off-screen after it opens.
        checkWindowOnScreen(window)
        delay(3000L)
        checkWindowOnScreen(window)
    }
}

private fun checkWindowOnScreen(w: java.awt.Window) {
    try {
        if (w is java.awt.Frame) {
            // Only the ICONIFIED bit is cleared and every other bit is kept:
            // ICONIFIED|MAXIMIZED_BOTH (1|6 = 7) becomes 6, so the window comes back maximised.
            if ((w.extendedState and java.awt.Frame.ICONIFIED) != 0) {
                AppLog.log("W", "Window", "the window was minimised at start: restoring it")
                w.extendedState = w.extendedState and java.awt.Frame.ICONIFIED.inv()
            }
        }
        val screens = AppLog.screenBounds()
        val offScreen = ScreenGeometry.isOffScreen(w.bounds, screens)
        if (!offScreen) return
        // The window is moved to the first screen reported by AppLog.screenBounds.
        val target = screens.firstOrNull()
        if (target == null) {
            AppLog.log(
                "W", "Window",
                "the window is not on any screen and there is no screen to move it to (${AppLog.describe(w)})"
            )
            return
        }
        // The size is raised to at least 640×480: a 300×200 window is centred as 640×480, and a
        // 1280×720 window keeps its size.
        val width = java.lang.Math.max(w.width, 640)
        val height = java.lang.Math.max(w.height, 480)
        val centered = ScreenGeometry.centeredIn(target, width, height)
        AppLog.log(
            "W", "Window",
            "the window was OFF every screen (${AppLog.describe(w)}): moving it to the middle of the first screen"
        )
        w.bounds = centered
        w.toFront()
    } catch (t: Throwable) {
        AppLog.log("W", "Window", "could not check that the window is on a screen", t)
    }
}

/**
 * args is not used; all options come from system properties and environment variables.
 */
fun main(args: Array<String>) {
    startApp()
}

// True when the component or one of its children accepts text input.
private fun hasComponentWithoutInputMethod(component: java.awt.Component): Boolean {
    // An exception while asking for the requests counts the same as having none.
    val requests = runCatching { component.inputMethodRequests }.getOrNull()
    if (requests == null) {
        if (component is java.awt.Container) {
            for (child in component.components) {
                if (hasComponentWithoutInputMethod(child)) return true
            }
        }
        return false
    }
    // The search is depth-first and returns true at the first component with input-method
    // requests, without visiting the rest.
    return true
}

private fun handleOpenUri(event: java.awt.desktop.OpenURIEvent) {
    val uri = event.uri.toString()
    // Only admin links are passed to DeepLinks; all others are ignored.
    if (isAdminLink(event.uri)) {
        DeepLinks.open(uri)
    }
}

/** An https address on the admin host, the only kind of link handed to DeepLinks. */
internal fun isAdminLink(uri: java.net.URI): Boolean =
    uri.scheme.equals("https", ignoreCase = true) && uri.host.equals("admin.learning.example", ignoreCase = true)

/**
 * The loader every AsyncImage uses: Coil's defaults, and a file picked with FileKit (as the chat's
 * send sheet shows one) read as its java.io.File. It replaces any loader made before.
 */
internal fun setUpImageLoader() = SingletonImageLoader.setUnsafe { context ->
    ImageLoader.Builder(context).components { add(Mapper<PlatformFile, File> { picked, _ -> picked.file }) }.build()
}

// Creates both HTTP clients early so the first requests do not pay for it.
private fun warmUpNetwork() {
    // Each client is fetched in its own runCatching, so a failure on the first one still lets the
    // second be built.
    runCatching { KoinJavaComponent.getKoin().get<HttpClient>(primaryClientQualifier()) }
    runCatching { KoinJavaComponent.getKoin().get<HttpClient>(secondaryClientQualifier()) }
}
