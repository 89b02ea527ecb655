package app.player2

import app.logging.AppLog
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import uk.co.caprica.vlcj.binding.lib.LibC
import uk.co.caprica.vlcj.binding.support.runtime.RuntimeUtil
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.factory.discovery.NativeDiscovery
import uk.co.caprica.vlcj.factory.discovery.strategy.BaseNativeDiscoveryStrategy

/**
 * Single point of entry for vlcj's native-VLC discovery.
 *
 * Resolution order (first match wins):
 *  1. **Bundled VLC** under `<resourcesDir>/<platform>/vlc` —
 *     `darwin` for macOS, `win32-x86-64` for Windows.
 *  2. **System VLC** through `NativeDiscovery`'s standard-path scan
 *     (only used if no bundled VLC is found or it fails to load).
 *
 * Once found, [discover] caches the discovery so subsequent
 * [createFactory] calls don't re-probe the filesystem. On misses we
 * return null and the caller decides how to degrade.
 *
 * Threading: [discover] is synchronized so VLC is never resolved twice
 * at the same time.
 */
internal object VlcDiscovery {

    @Volatile
    private var discovery: NativeDiscovery? = null

    /**
     * True once the resolved bundled VLC has a non-empty
     * `plugins/plugins.dat` cache; [createFactory] then first tries to
     * start libvlc with `--no-plugins-scan`.
     *
     * This is not reset when that fast start fails.
     */
    @Volatile
    private var hasPluginCache = false

    /**
     * Process-wide memo of factories per argument set (joined with NUL).
     * Each entry is a lazy that builds its factory at most once, outside
     * the map's lock.
     */
    private val factoryCache = ConcurrentHashMap<String, Lazy<MediaPlayerFactory?>>()

    /**
     * Guards [prewarm] so the background libvlc warm-up worker is
     * started at most once per process.
     */
    private val prewarmStarted = AtomicBoolean(false)

    /**
     * Kicks off a pre-warm of libvlc on a low-priority background daemon
     * thread.
     *
     * Idempotent: only the first call starts the worker, later calls are
     * no-ops.
     */
    fun prewarm() {
        // compareAndSet makes the start one-shot even when several threads call this at once.
        if (!prewarmStarted.compareAndSet(false, true)) return
        Thread(::prewarmWorker, "vlc-prewarm").apply {
            // Daemon, so an unfinished warm-up never keeps the JVM alive at exit.
            isDaemon = true
            // Low priority so the warm-up never preempts the UI thread.
            priority = Thread.MIN_PRIORITY
        }.start()
    }

    private fun prewarmWorker() {
        try {
            val t0 = System.nanoTime()
            // Build a throwaway factory and player so the loading cost is
            // paid here on a background thread.
            val warmup = createFactory(
                // Suppress logging and on-screen overlays.
                "--quiet",
                "--no-video-title-show",
                "--no-stats",
            )
            // Null means no VLC could be loaded; nothing is timed or printed then.
            if (warmup != null) {
                try {
                    warmup.mediaPlayers().newEmbeddedMediaPlayer().release()
                } finally {
                    // Release the warm-up instance immediately.
                    warmup.release()
                }
                // Nanoseconds to milliseconds, e.g. 250_000_000 ns gives 250 ms.
                val ms = (System.nanoTime() - t0) / 1_000_000
                println("[VlcDiscovery] Pre-warmed libvlc in $ms ms")
            }
        } catch (t: Throwable) {
            // Pre-warm is best-effort; a failure here just means
            // the real first-player creation pays the full cost.
        }
    }

    /**
     * Resolves & caches the [NativeDiscovery] strategy, loading VLC into
     * the JVM if needed. Returns the discovery on success, or null if
     * neither bundled nor system VLC could be loaded.
     */
    @Synchronized
    fun discover(): NativeDiscovery? {
        // Only a successful discovery is stored, so after a miss every call probes the filesystem
        // again.
        discovery?.let { return it }

        val bundled = findBundledVlc()
        if (bundled != null) {
            // On macOS, pre-load libvlccore before handing off to vlcj.
            preloadCore(bundled)
            val strat = BundledVlcStrategy(bundled.absolutePath)
            val d = NativeDiscovery(strat)
            // runCatching turns a throwing discover() into false, so a broken bundled copy falls
            // through to the system probe.
            if (runCatching { d.discover() }.getOrDefault(false)) {
                // Only claim the fast (`--no-plugins-scan`) path when a
                // non-empty `plugins.dat` cache is actually present.
                hasPluginCache = File(bundled, "plugins${File.separator}plugins.dat")
                    .let { it.isFile && it.length() > 0 }
                println("[VlcDiscovery] Using bundled VLC at ${bundled.absolutePath}" +
                    if (hasPluginCache) "" else " (no plugins.dat — plugin scan stays on)")
                AppLog.log(
                    "I", "Video", "bundled VLC found; plugin cache (plugins.dat): " +
                        if (hasPluginCache) "yes" else "NO, every VLC start scans all plugins (slow)"
                )
                // Cached under the lock; later callers take the early return above.
                discovery = d
                return d
            }
            println("[VlcDiscovery] Bundled VLC at ${bundled.absolutePath} found but failed to load — falling back to system VLC")
        }

        // System fallback (let vlcj's standard probes find it).
        val sys = NativeDiscovery()
        if (runCatching { sys.discover() }.getOrDefault(false)) {
            println("[VlcDiscovery] Using system VLC at ${sys.discoveredPath()}")
            discovery = sys
            return sys
        }
        // The null is not cached, so a later call retries both bundled and system lookups.
        return null
    }

    /**
     * Builds a `MediaPlayerFactory` with [args], or null if VLC can't be
     * loaded or the factory can't be built. Caller owns the returned
     * factory and is responsible for `release()`. When a plugin cache is
     * present the factory is first built with `--no-plugins-scan`; if
     * that fails we retry without the flag.
     */
    fun createFactory(vararg args: String): MediaPlayerFactory? {
        // discover() is synchronized, so concurrent first calls wait for one resolution.
        val d = discover() ?: return null

        // Fast path: cached plugin set.
        if (hasPluginCache) {
            // Only Exception is caught here; an Error from the constructor reaches the caller.
            try {
                // The flag goes ahead of the caller's arguments.
                return MediaPlayerFactory(d, "--no-plugins-scan", *args)
            } catch (t: Exception) {
                // Fall back to a full plugin scan below.
                println("[VlcDiscovery] Fast start failed (${t.message}) — retrying with a full plugin scan")
                AppLog.log(
                    "W", "Video", "VLC fast start (plugin cache) failed: ${t.message}; " +
                        "starting with a full plugin scan (slow)"
                )
            }
        }
        return try {
            MediaPlayerFactory(d, *args)
        } catch (t: Exception) {
            null
        }
    }

    /**
     * Returns the process-wide [MediaPlayerFactory] for this exact
     * [args], constructing it (via [createFactory]) only on first use.
     * Subsequent calls with the same arguments return the identical
     * instance.
     *
     * Returns null if VLC can't be loaded. A null result is *not*
     * cached, so a later call retries.
     */
    fun cachedFactory(vararg args: String): MediaPlayerFactory? {
        // NUL as separator keeps argument sets distinct that a space or comma join would merge,
        // such as "a b" versus "a", "b".
        val key = args.joinToString("\u0000")
        // Insert a cheap lazy so the factory is built outside the map's
        // lock; competing callers for the same key all receive the same
        // lazy and block only on its initialisation.
        val lazyEntry = factoryCache.computeIfAbsent(key) {
            // SYNCHRONIZED lazy: exactly one thread runs createFactory for a key while the others
            // block on value.
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                // Timed + logged so it's visible when the factory is
                // built and which thread pays for it.
                val t0 = System.nanoTime()
                val f = createFactory(*args)
                AppLog.log(
                    if (f == null) "W" else "I", "Video",
                    "VLC engine ${if (f == null) "could NOT be made" else "made"} in " +
                        "${(System.nanoTime() - t0) / 1_000_000} ms on " +
                        Thread.currentThread().name
                )
                f
            }
        }
        // Evict null results so a transient failure doesn't poison this
        // argument set for the rest of the process.
        val factory = lazyEntry.value
        // Two-argument remove only evicts if the key still maps to this lazy, so an entry inserted
        // meanwhile by a retrying caller survives.
        if (factory == null) factoryCache.remove(key, lazyEntry)
        // Every caller with these arguments shares this instance, so releasing it affects all of
        // them.
        return factory
    }

    /**
     * On macOS, loads `libvlccore.dylib` from [vlcDir] by absolute path
     * before vlcj loads libvlc. A failure is only logged.
     */
    private fun preloadCore(vlcDir: File) {
        if (!RuntimeUtil.isMac()) return
        val core = File(vlcDir, "libvlccore.dylib")
        // System.load requires an absolute path.
        runCatching { System.load(core.absolutePath) }
            .onFailure { println("[VlcDiscovery] Could not pre-load ${core.absolutePath}: ${it.message}") }
    }

    /**
     * Looks for a bundled VLC directory that contains the platform's
     * libvlc library. Candidates, checked in this order:
     *
     *   1. `<compose.application.resources.dir>/<platform>/vlc/`, and on
     *      macOS also `Resources/vlc/` two levels above that directory.
     *   2. `windows/app-resources/common/<platform>/vlc/` relative to the
     *      working directory or its parent.
     *   3. The directory given by the `saral.vlc.dir` system property.
     *
     * On macOS the platform is `darwin`; on Windows it's `win32-x86-64`.
     */
    private fun findBundledVlc(): File? {
        // On any other OS the bundled lookup is skipped and discover() goes straight to the system
        // probe.
        val platformDir = when {
            RuntimeUtil.isWindows()  -> "win32-x86-64"
            RuntimeUtil.isMac()      -> "darwin"
            else                     -> return null
        }
        val libFile = if (RuntimeUtil.isWindows()) "libvlc.dll" else "libvlc.dylib"
        val candidates = buildList {
            val rootProp = System.getProperty("compose.application.resources.dir")
            if (rootProp != null) {
                add(File(rootProp, "$platformDir/vlc"))
                if (RuntimeUtil.isMac()) {
                    // Two levels above the resources dir, e.g. /X/A/B yields /X/Resources/vlc.
                    File(rootProp).parentFile?.parentFile?.let { add(File(it, "Resources/vlc")) }
                }
            }
            // Project-relative fallbacks.
            add(File("windows/app-resources/common/$platformDir/vlc"))
            // Relative paths resolve against the working directory; this one covers starting from
            // a subdirectory.
            add(File("../windows/app-resources/common/$platformDir/vlc"))
            // Manual override.
            System.getProperty("saral.vlc.dir")?.let { add(File(it)) }
        }
        // First candidate holding the library wins, so the system property is used only when every
        // earlier candidate misses.
        return candidates.firstOrNull { dir -> File(dir, libFile).exists() }
    }

    /**
     * Discovery strategy that pins vlcj to a single directory and sets
     * `VLC_PLUGIN_PATH` through the C runtime.
     */
    private class BundledVlcStrategy(private val directory: String) : BaseNativeDiscoveryStrategy(
        if (RuntimeUtil.isWindows())
            arrayOf("libvlc\\.dll", "libvlccore\\.dll")
            else arrayOf("libvlc\\.dylib", "libvlccore\\.dylib"),
        arrayOf("%s${File.separator}plugins"),
    ) {
        /**
         * Matches findBundledVlc, which only returns a directory on these two platforms.
         */
        override fun supported(): Boolean = RuntimeUtil.isWindows() || RuntimeUtil.isMac()
        /**
         * Only the bundled directory is searched; standard install paths are left to the system
         * fallback.
         */
        override fun discoveryDirectories(): List<String> = listOf(directory)
        override fun setPluginPath(pluginPath: String): Boolean {
            val env = "VLC_PLUGIN_PATH=$pluginPath"
            return if (RuntimeUtil.isWindows()) {
                LibC.INSTANCE._putenv(env) == 0
            } else {
                // Overwrite flag 1 replaces any VLC_PLUGIN_PATH already in the environment.
                LibC.INSTANCE.setenv("VLC_PLUGIN_PATH", pluginPath, 1) == 0
            }
        }
    }
}
