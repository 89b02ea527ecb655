package app.hls

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import uk.co.caprica.vlcj.binding.lib.LibC
import uk.co.caprica.vlcj.binding.support.runtime.RuntimeUtil
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.factory.discovery.NativeDiscovery
import uk.co.caprica.vlcj.factory.discovery.strategy.BaseNativeDiscoveryStrategy

@Suppress("ObjectPropertyName")
object VlcDiscovery {
    /**
     * Cached, discovered native-VLC handle. Discovery only needs to happen once
     * per process — every player afterwards reuses this handle instead of
     * searching for VLC again.
     */
    @Volatile
    private var cachedDiscovery: NativeDiscovery? = null

    /**
     * Whether the bundled VLC ships a non-empty `plugins.dat`, which lets
     * [createMediaPlayerFactory] try a fast start without the plugin scan.
     */
    @Volatile
    private var pluginsCached: Boolean = false

    /** One-shot guard so the background warm-up runs at most once. */
    private val prewarmStarted = AtomicBoolean(false)

    /**
     * Discovers and caches the native VLC installation. Safe to call repeatedly —
     * only the first successful call does real work; later calls return instantly.
     */
    @Synchronized
    fun discoverNativeLibrary(): NativeDiscovery? {
        // Only a successful discovery is cached, so a failed attempt is retried on the next call.
        // @Synchronized keeps the warm-up thread and a player from discovering at the same time.
        cachedDiscovery?.let { return it }

        // 1. Prefer the bundled VLC that ships with the app.
        findBundledVlcDir()?.let { vlcDir ->
            // macOS only: load the bundled libvlccore before libvlc is discovered.
            preloadCoreLibrary(vlcDir)

            val discovery = NativeDiscovery(BundledVlcDiscoveryStrategy(vlcDir.absolutePath))
            // An exception during discovery counts as not found, so a broken bundled copy falls
            // through to the system VLC.
            if (runCatching { discovery.discover() }.getOrDefault(false)) {
                // A non-empty plugins.dat next to the plugins enables the fast start path.
                val pluginsDat = File(vlcDir, "plugins${File.separator}plugins.dat")
                // Written before the discovery is cached and read by callers only after this
                // synchronized method returns. The system-VLC path leaves it false, which keeps
                // the full plugin scan.
                pluginsCached = pluginsDat.let { it.isFile && it.length() > 0L }
                println(
                    "[VlcDiscovery] Using bundled VLC at ${vlcDir.absolutePath}" +
                        if (pluginsCached) "" else " (no plugins.dat — plugin scan stays on)",
                )
                return discovery.also { cachedDiscovery = it }
            }
            println("[VlcDiscovery] Bundled VLC at ${vlcDir.absolutePath} found but failed to load — falling back to system VLC")
        }

        // 2. Fall back to system-installed VLC.
        val discovery = NativeDiscovery()
        if (runCatching { discovery.discover() }.getOrDefault(false)) {
            println("[VlcDiscovery] Using system VLC at ${discovery.discoveredPath()}")
            return discovery.also { cachedDiscovery = it }
        }
        return null
    }

    /**
     * Creates a [MediaPlayerFactory] backed by the cached native VLC, preferring a
     * fast start that skips the plugin scan. Returns null if VLC cannot be found
     * or the factory cannot be created.
     */
    fun createMediaPlayerFactory(vararg defaultArgs: String): MediaPlayerFactory? {
        val discovery = discoverNativeLibrary() ?: return null
        // "--no-plugins-scan" is passed only when a non-empty plugins.dat was found beside the
        // bundled plugins.
        if (pluginsCached) {
            try {
                return MediaPlayerFactory(discovery, "--no-plugins-scan", *defaultArgs)
            } catch (e: Exception) {
                // Fast path failed — fall back to a full scan rather than breaking playback.
                println("[VlcDiscovery] Fast start failed (${e.message}) — retrying with a full plugin scan")
            }
        }
        // Only Exception is caught here, so an Error raised while creating the factory reaches the
        // caller.
        return try {
            MediaPlayerFactory(discovery, *defaultArgs)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Kicks off a one-time background warm-up that creates and releases one
     * player. Non-blocking and best-effort.
     */
    fun prewarmAsync() {
        // compareAndSet makes this one-shot even under concurrent calls. The flag stays set after
        // a failed warm-up, so it is never retried.
        if (!prewarmStarted.compareAndSet(false, true)) return
        Thread({ runPrewarm() }, "vlc-prewarm").apply {
            // As a daemon thread it cannot keep the JVM alive at exit, and minimum priority keeps
            // it behind playback work.
            isDaemon = true
            priority = Thread.MIN_PRIORITY
            start()
        }
    }

    /**
     * On macOS, loads `libvlccore.dylib` from [vlcDir] into the process by its
     * absolute path. Failures are only logged.
     */
    private fun preloadCoreLibrary(vlcDir: File) {
        if (!RuntimeUtil.isMac()) return
        val core = File(vlcDir, "libvlccore.dylib")
        try {
            System.load(core.absolutePath)
        } catch (t: Throwable) {
            println("[VlcDiscovery] Could not pre-load ${core.absolutePath}: ${t.message}")
        }
    }

    /**
     * Locates the bundled VLC directory, or null. Candidates are the
     * `<arch>/vlc` dir under `compose.application.resources.dir`, on macOS the
     * `.app` Resources dir, the in-repo staging paths, and an optional
     * `saral.vlc.dir` override; the first one holding libvlc wins.
     */
    private fun findBundledVlcDir(): File? {
        val normalizedArch = when {
            // Only Windows and macOS have a bundled copy. Other systems return null and rely on
            // the system VLC.
            RuntimeUtil.isWindows() -> "win32-x86-64"
            RuntimeUtil.isMac() -> "darwin"
            else -> return null
        }
        val libName = if (RuntimeUtil.isWindows()) "libvlc.dll" else "libvlc.dylib"

        val candidates = mutableListOf<File>()
        // Packaged app: <resources>/<arch>/vlc
        val resourcesDir = System.getProperty("compose.application.resources.dir")?.let { File(it) }
        // Candidate order is priority order. The saral.vlc.dir override is added last, so it is
        // used only when no earlier candidate holds libvlc.
        resourcesDir?.let { candidates += File(it, "$normalizedArch/vlc") }
        // macOS .app fallback: Resources/vlc two levels above the resources dir
        if (RuntimeUtil.isMac() && resourcesDir != null) {
            // Two levels up from the resources dir, with Resources/vlc appended beneath it.
            resourcesDir.parentFile?.parentFile
                ?.let { candidates += File(it, "Resources/vlc") }
        }
        // Running from source (cwd = composeApp, or the repo root).
        candidates += File("windows/app-resources/common/$normalizedArch/vlc")
        candidates += File("../windows/app-resources/common/$normalizedArch/vlc")
        // Explicit override.
        System.getProperty("saral.vlc.dir")?.let { candidates += File(it) }

        // A directory counts only if the platform's libvlc file is present in it.
        return candidates.firstOrNull { File(it, libName).exists() }
    }

    /**
     * Background warm-up: creates and releases one player off the playback path
     * and logs how long that took.
     */
    private fun runPrewarm() {
        try {
            val t0 = System.nanoTime()
            // Quiet options keep the throwaway player from showing a title or collecting stats.
            val factory = createMediaPlayerFactory("--quiet", "--no-video-title-show", "--no-stats") ?: return
            try {
                // Create and release a player to initialise libvlc.
                val player = factory.mediaPlayers().newEmbeddedMediaPlayer()
                // The player is released before its factory.
                player.release()
            } finally {
                // The finally block releases the factory even when creating the player throws.
                factory.release()
            }
            // nanoTime difference divided by 1,000,000 gives milliseconds.
            println("[VlcDiscovery] Pre-warmed libvlc in ${(System.nanoTime() - t0) / 1_000_000} ms")
        } catch (_: Throwable) {
            // Non-fatal — playback falls back to its normal start path.
        }
    }

    /**
     * [NativeDiscovery] strategy that searches an explicit directory rather than
     * relying on `PATH`.
     */
    @Suppress("FunctionOnlyReturningConstant")
    private class BundledVlcDiscoveryStrategy(private val directory: String) :
        BaseNativeDiscoveryStrategy(
            if (RuntimeUtil.isWindows()) {
                /**
                 * These names are regular expressions, so the dots are escaped to match literally.
                 */
                arrayOf("libvlc\\.dll", "libvlccore\\.dll")
            } else {
                arrayOf("libvlc\\.dylib", "libvlccore\\.dylib")
            },
            arrayOf("%s${File.separator}plugins"),
        ) {

        override fun supported(): Boolean = RuntimeUtil.isWindows() || RuntimeUtil.isMac()

        // Limits the search to the one given directory.
        override fun discoveryDirectories(): List<String> = listOf(directory)

        override fun setPluginPath(pluginPath: String): Boolean {
            // Windows _putenv takes a single "NAME=value" string, and both calls return 0 on
            // success.
            val env = "VLC_PLUGIN_PATH=$pluginPath"
            return if (RuntimeUtil.isWindows()) {
                LibC.INSTANCE._putenv(env) == 0
            } else {
                // The third argument of 1 overwrites any VLC_PLUGIN_PATH already set.
                LibC.INSTANCE.setenv("VLC_PLUGIN_PATH", pluginPath, 1) == 0
            }
        }
    }
}
