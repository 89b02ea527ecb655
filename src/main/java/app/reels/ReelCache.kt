package app.reels

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Sequential-read cache backing the reels player.
 *
 * Media is served through a loopback HTTP proxy:
 *  - one ordinary GET per stream, streamed straight through to both the player and a disk file
 *  - files are keyed by URL, so reopening a reel or coming back to one plays from disk
 *  - the next reels' playlists and first segments are prefetched in the background while one plays
 *
 * HLS master playlists are answered with a single chosen rendition, and every URI in a served
 * playlist is rewritten onto the proxy.
 */
class ReelCache(
    private val cacheDir: File,
    private val maxBytes: Long = 300L * 1024 * 1024,
    private val preloadSeconds: Double = 4.0,
    private val maxShortSide: Int = 720,
    private val clock: () -> Long = { System.currentTimeMillis() }
) {

    // Every proxy URL carries this random per-instance token (12 bytes, so 24 hex characters) as
    // its first path segment. Requests without it get a 404, so only URLs built by this instance
    // are served.
    private val pathToken = ByteArray(12).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private val httpClient = HttpClient.newBuilder()
        .followRedirects(HttpClient.Redirect.NORMAL)
        .connectTimeout(java.time.Duration.ofSeconds(8))
        .build()

    private var server: HttpServer? = null
    private var pool: java.util.concurrent.ExecutorService? = null
    private var prefetchPool: java.util.concurrent.ExecutorService? = null
    @Volatile
    private var port = 0

    // Single-flight: two callers fetching the same URL must not download it twice.
    private val inFlight = ConcurrentHashMap<String, CompletableFuture<File?>>()
    // Fetched playlists are kept in memory for ten minutes.
    private val playlistCache = ConcurrentHashMap<String, Pair<Long, String>>()
    @Volatile
    private var preloadUrls: List<String> = emptyList()
    /** URLs already handed to the prefetch pool, so re-rendering the list cannot queue them again. */
    private val queuedUrls: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    // Total size of the cached files, tracked instead of walking the tree on every insert; -1 means
    // it has not been computed since startup.
    private val cachedBytes = java.util.concurrent.atomic.AtomicLong(-1L)

    // The rendition a master playlist URL is served at. Chosen once per clip and reused for ten minutes,
    // so the served playlist and the prefetch agree on it.
    private val variantCache = ConcurrentHashMap<String, Pair<Long, String>>()
    // Bandwidth in bits per second, 0 while nothing has been measured. Seeded from the last session.
    @Volatile
    private var bandwidthEstimate = 0.0
    private var lastBandwidthPersist = 0L
    // Set once a wait for the first measurement has run out, so later selections stop waiting for one.
    @Volatile
    private var bandwidthMeasured = false

    private val threadCount = java.util.concurrent.atomic.AtomicInteger()

    private val cacheHits = java.util.concurrent.atomic.AtomicInteger()
    private val cacheMisses = java.util.concurrent.atomic.AtomicInteger()

    @Synchronized
    fun start(): Boolean {
        if (server != null) return true
        return runCatching {
            cacheDir.mkdirs()
            // Seed the bandwidth estimate from the last session if it was saved within the past week.
            val persisted = File(cacheDir, "speed")
            // Seven days in milliseconds is 604,800,000. An unreadable or non-positive value is
            // ignored and leaves the estimate at 0.
            if (persisted.isFile && clock() - persisted.lastModified() < 7 * 86_400_000L) {
                runCatching { persisted.readText().trim().toDouble() }.getOrNull()?.takeIf { it > 0 }?.let {
                    bandwidthEstimate = it
                }
            }
            // Port 0 lets the system pick a free port, and the server binds to loopback only. 16
            // is the accept backlog.
            val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16).apply {
                createContext("/") { handle(it) }
                executor = newPool(8).also { pool = it }
            }
            prefetchPool = newPool(2)
            httpServer.start()
            port = httpServer.address.port
            server = httpServer
            true
        }.getOrElse {
            stop()
            false
        }
    }

    @Synchronized
    fun stop() {
        runCatching { server?.stop(0) }
        runCatching { pool?.shutdownNow() }
        runCatching { prefetchPool?.shutdownNow() }
        server = null
        pool = null
        prefetchPool = null
    }

    /**
     * Rewrites an absolute http(s) URL onto the loopback proxy, or returns null when the proxy is not
     * running or the URL cannot be proxied: unparsable URLs, non-http(s) schemes and missing authorities.
     */
    fun toProxyUrl(remote: String): String? {
        if (server == null) return null
        val uri = runCatching { URI(remote) }.getOrNull() ?: return null
        val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return null
        if (scheme != "http" && scheme != "https") return null
        val authority = uri.rawAuthority ?: return null
        if (authority.isBlank()) return null
        val origin = Base64.getUrlEncoder().withoutPadding().encodeToString("$scheme://$authority".toByteArray())
        val path = uri.rawPath?.takeIf { it.isNotEmpty() } ?: "/"
        val query = uri.rawQuery?.let { "?$it" }.orEmpty()
        return "http://127.0.0.1:$port/$pathToken/$origin$path$query"
    }

    /** Reconstructs the upstream URL from a proxy request, or null for anything not ours. */
    private fun requestedUrl(exchange: HttpExchange): String? {
        // With limit 4, "/tok/orig/a/b.ts" splits to ["", "tok", "orig", "a/b.ts"], which keeps
        // the rest of the path and its slashes in one piece. The leading slash that split consumes
        // is put back on the next lines.
        val parts = exchange.requestURI.rawPath?.split('/', limit = 4) ?: return null
        // /TOKEN/ORIGIN/path...
        if (parts.size < 4 || parts[1] != pathToken) return null
        val origin = runCatching { String(Base64.getUrlDecoder().decode(parts[2])) }.getOrNull() ?: return null
        if (!origin.startsWith("http://") && !origin.startsWith("https://")) return null
        val query = exchange.requestURI.rawQuery?.let { "?$it" }.orEmpty()
        return origin + "/" + parts[3] + query
    }

    private fun hashKey(url: String): String =
        MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }.take(40)

    private fun cacheFile(url: String): File {
        val name = hashKey(url)
        return File(File(cacheDir, name.take(2)), name)
    }

    fun getCachedFile(url: String): File? {
        val file = cacheFile(url)
        // Touching the modification time on a hit is what makes trimCache evict
        // least-recently-used files first.
        return file.takeIf { it.isFile && it.length() > 0 }?.also { it.setLastModified(clock()) }
    }

    private fun commitFile(partFile: File, url: String): File? {
        val file = cacheFile(url)
        file.parentFile!!.mkdirs()
        // Another download may have committed first. The existing file wins and this copy is
        // dropped.
        if (file.exists()) {
            partFile.delete()
            return file
        }
        if (!partFile.renameTo(file)) {
            partFile.delete()
            return null
        }
        file.setLastModified(clock())
        // -1 forces a full scan on the first commit after startup. After that the size is tracked
        // by adding, and trimCache writes the exact total back.
        if (cachedBytes.get() < 0 || cachedBytes.addAndGet(file.length()) > maxBytes) trimCache()
        return file
    }

    @Synchronized
    private fun trimCache() {
        val files = ArrayList<File>()
        // Only subdirectories are listed into. listFiles() on a plain file returns null, so
        // top-level files such as "speed" are never counted or deleted here.
        cacheDir.listFiles()?.forEach { dir -> dir.listFiles()?.forEach { if (it.isFile && !it.name.endsWith(".part")) files.add(it) } }
        var total = files.sumOf { it.length() }
        if (total > maxBytes) {
            for (file in files.sortedWith { a, b -> a.lastModified().compareTo(b.lastModified()) }) {
                // Trimming stops at 80% of the limit, so the next commits have headroom and do not
                // trigger another trim at once. With the default of 300 MiB that is 240 MiB.
                // Oldest lastModified goes first, and getCachedFile refreshes that on every hit,
                // so this is least-recently-used.
                if (total <= maxBytes * 8 / 10) break
                val size = file.length()
                if (file.delete()) total -= size
            }
        }
        cachedBytes.set(total)
        // Reap part files that have been left untouched for over an hour.
        cacheDir.listFiles()?.forEach { dir ->
            (dir.listFiles() ?: arrayOf(dir)).forEach {
                if (it.name.endsWith(".part") && clock() - it.lastModified() > 3_600_000L) it.delete()
            }
        }
    }

    private fun fetch(url: String, range: String? = null): HttpResponse<InputStream> {
        val request = HttpRequest.newBuilder(URI(url))
            .timeout(java.time.Duration.ofSeconds(30))
            .header("User-Agent", "ExampleApps-Reels/1")
            .GET()
            .apply { if (range != null) header("Range", range) }
            .build()
        return httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream())
    }

    private fun isPlaylist(url: String): Boolean =
        url.substringBefore('?').endsWith(".m3u8", ignoreCase = true)

    /** Reads a playlist, memoised for ten minutes. */
    fun fetchPlaylist(url: String): String? {
        playlistCache[url]?.let { (at, body) ->
            if (clock() - at < 600_000L) { cacheHits.incrementAndGet(); return body }
        }
        cacheMisses.incrementAndGet()
        val body = runCatching {
            val response = fetch(url)
            // Bodies are read up to 2 MiB, and any status other than 200 yields null.
            response.body().use { if (response.statusCode() == 200) String(it.readNBytes(2 * 1024 * 1024)) else null }
        }.getOrNull()
        // Only text that starts with #EXTM3U is cached or returned. Anything else counts as a
        // failed fetch.
        if (body != null && body.trimStart().startsWith("#EXTM3U")) {
            playlistCache[url] = clock() to body
            // As with the variant cache, only expired entries are dropped once there are more than
            // 400.
            if (playlistCache.size > 400) playlistCache.entries.removeIf { clock() - it.value.first >= 600_000L }
            return body
        }
        return null
    }

    /**
     * Folds a download into the bandwidth estimate: an exponential average, so one slow segment
     * cannot drag it to the floor but a connection that really did halve stops pretending otherwise.
     * Transfers under 32 KiB are ignored as too small to time.
     */
    private fun recordThroughput(bytes: Long, elapsedMs: Long) {
        if (bytes < 32 * 1024) return
        // Bytes over milliseconds times 8000 gives bits per second. For example, 1 MiB in 500 ms
        // is 1048576 * 8000 / 500 ≈ 16.8 Mbit/s. The 20 ms floor keeps tiny timings from dividing
        // by zero or inflating the result.
        val bps = bytes * 8000.0 / elapsedMs.coerceAtLeast(20)
        // The first sample replaces the zero estimate outright. After that, an estimate of 10
        // Mbit/s and a sample of 2 Mbit/s give 7.6 Mbit/s.
        bandwidthEstimate = if (bandwidthEstimate <= 0) bps else bandwidthEstimate * 0.7 + bps * 0.3
        val now = clock()
        // The estimate is written at most once every 20 seconds, as a whole number, and start()
        // reads it back from this same file.
        if (now - lastBandwidthPersist > 20_000L) {
            lastBandwidthPersist = now
            runCatching { File(cacheDir, "speed").writeText(bandwidthEstimate.toLong().toString()) }
        }
    }

    /**
     * The rendition a URL's clip is served at, chosen once and remembered for ten minutes so the
     * served playlist and the prefetch use the same one.
     */
    private fun selectVariant(url: String, variants: List<HlsPlaylistParser.Variant>, wait: Boolean = false): HlsPlaylistParser.Variant {
        findCachedVariant(url, variants)?.let { return it }
        if (wait && !bandwidthMeasured) {
            // Wait up to three seconds for a first bandwidth measurement while the URL is still wanted.
            val deadline = System.nanoTime() + 3_000_000_000L
            // The wait also ends as soon as the URL drops out of preloadUrls. Only isPreloaded
            // passes wait = true, so request handling never sleeps here.
            while (bandwidthEstimate <= 0 && url in preloadUrls && System.nanoTime() < deadline) Thread.sleep(40)
            // No measurement arrived in time: later selections stop waiting for one.
            if (bandwidthEstimate <= 0 && System.nanoTime() >= deadline) bandwidthMeasured = true
        }
        // The lookup is repeated under the lock, so two threads that both missed still settle on
        // one rendition.
        synchronized(variantCache) {
            findCachedVariant(url, variants)?.let { return it }
            val picked = HlsPlaylistParser.selectVariant(variants, maxShortSide, bandwidthEstimate)
            // Once over 600 entries, only expired ones are removed, so the map can stay above that
            // size while its entries are fresh.
            if (variantCache.size > 600) variantCache.entries.removeIf { clock() - it.value.first >= 600_000L }
            variantCache[url] = clock() to picked.uri
            return picked
        }
    }

    private fun findCachedVariant(url: String, variants: List<HlsPlaylistParser.Variant>): HlsPlaylistParser.Variant? {
        val cached = variantCache[url] ?: return null
        // If the remembered URI is no longer among the variants, this returns null and a new
        // rendition is picked.
        return if (clock() - cached.first < 600_000L) variants.firstOrNull { it.uri == cached.second } else null
    }

    private fun handle(exchange: HttpExchange) {
        runCatching { handleRequest(exchange) }
        runCatching { exchange.close() }
    }

    private fun handleRequest(exchange: HttpExchange) {
        val method = exchange.requestMethod.uppercase(Locale.ROOT)
        val url = requestedUrl(exchange)
        if (url == null || (method != "GET" && method != "HEAD")) {
            exchange.sendResponseHeaders(if (url == null) 404 else 405, -1L)
            return
        }
        val head = method == "HEAD"
        val range = exchange.requestHeaders.getFirst("Range")

        // A master playlist with several variants is pruned to the chosen rendition; every URI in a
        // served playlist is rewritten onto the proxy.
        if (isPlaylist(url)) {
            val body = fetchPlaylist(url)
            if (body == null) { exchange.sendResponseHeaders(502, -1L); return }
            val variants = HlsPlaylistParser.parseVariants(body)
            // Media playlists and single-variant masters are passed through unpruned.
            val selected = if (variants.size > 1) HlsPlaylistParser.pruneToVariant(body, selectVariant(url, variants)) else body
            val bytes = rewritePlaylist(url, selected).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/vnd.apple.mpegurl")
            exchange.responseHeaders.add("Cache-Control", "no-store")
            if (head) {
                exchange.responseHeaders.add("Content-Length", bytes.size.toString())
                exchange.sendResponseHeaders(200, -1L)
            } else {
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            return
        }

        exchange.responseHeaders.add("Content-Type", mimeFor(url))
        exchange.responseHeaders.add("Accept-Ranges", "bytes")

        getCachedFile(url)?.let {
            cacheHits.incrementAndGet()
            serveFile(exchange, it, range, head)
            return
        }

        // Only whole-file GETs (no range, or "bytes=0-") are downloaded into the cache; anything else
        // is proxied straight through.
        val parkable = !head && (range == null || OPEN_RANGE.matches(range.trim()))
        if (!parkable) {
            proxyRemote(exchange, url, range, head)
            return
        }

        // Single flight: when prefetch and playback want the same file, one download serves both.
        val future = CompletableFuture<File?>()
        // Whoever inserts the future does the download. Later callers wait up to 30 seconds for
        // it, then fall back to a direct fetch if it times out or caches nothing.
        val existing = inFlight.putIfAbsent(url, future)
        if (existing != null) {
            val file = runCatching { existing.get(30, TimeUnit.SECONDS) }.getOrNull()
            if (file != null) {
                cacheHits.incrementAndGet()
                serveFile(exchange, file, range, false)
            } else {
                proxyRemote(exchange, url, range, false)
            }
            return
        }
        cacheMisses.incrementAndGet()
        var served: File? = null
        try {
            // gapped means the player sent "bytes=0-". When the length is known the reply is then
            // a 206 with Content-Range rather than a plain 200.
            served = downloadToCache(url, exchange, gapped = range != null)
        } finally {
            // The future is completed in finally, so a waiter is never left waiting out its
            // timeout after a failure. remove(url, future) only takes out this call's own entry.
            future.complete(served)
            inFlight.remove(url, future)
        }
    }

    /**
     * Streams the upstream response to the player and to a part file at once, then commits the file
     * into the cache. Returns the cached file, or null when nothing was cached.
     */
    private fun downloadToCache(url: String, exchange: HttpExchange?, gapped: Boolean = false): File? {
        val response = try {
            fetch(url)
        } catch (e: Exception) {
            exchange?.sendResponseHeaders(502, -1L)
            return null
        }
        val started = System.nanoTime()
        return response.body().use { upstream ->
            val status = response.statusCode()
            if (status != 200) {
                if (exchange != null) {
                    // Upstream error statuses are passed on; anything else becomes a 502.
                    exchange.sendResponseHeaders(if (status in 400..599) status else 502, -1L)
                }
                return null
            }
            val length = response.headers().firstValueAsLong("Content-Length").let { if (it.isPresent && it.asLong >= 0) it.asLong else -1L }

            // Too large to cache: stream straight through.
            if (length > 48 * 1024 * 1024) {
                if (exchange != null) pipeStream(exchange, upstream, length, gapped)
                return null
            }

            // The nanoTime suffix gives each download its own part file, so two downloads of one
            // URL never write the same file.
            val partFile = File(cacheDir, "${hashKey(url)}.${System.nanoTime()}.part")
            var output: FileOutputStream? = null
            var copied = 0L
            var client = exchange
            try {
                // Response headers go out before any byte is read.
                if (client != null) {
                    if (gapped && length >= 0) {
                        client.responseHeaders.add("Content-Range", "bytes 0-${length - 1}/$length")
                        client.sendResponseHeaders(206, length)
                    } else {
                        // For HttpServer a length of 0 means a chunked body and -1 means no body.
                        // Unknown lengths are therefore sent chunked.
                        client.sendResponseHeaders(200, if (length >= 0) length else 0L)
                    }
                }
                output = FileOutputStream(partFile)
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = upstream.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    copied += read
                    // This cap applies to bodies that had no Content-Length, or a small one.
                    // Whatever the player already received stays sent, but nothing is cached.
                    if (copied > 48 * 1024 * 1024) { output.close(); partFile.delete(); return null }
                    // When the player goes away, the download carries on into the cache without it.
                    runCatching { client?.responseBody?.write(buffer, 0, read) }.onFailure { client = null }
                }
                output.close()
                output = null
                runCatching { client?.responseBody?.close() }
                // A body shorter or longer than its Content-Length is never committed.
                if (length >= 0 && copied != length) { partFile.delete(); return null }
                recordThroughput(copied, (System.nanoTime() - started) / 1_000_000)
                commitFile(partFile, url)
            } catch (e: Exception) {
                runCatching { output?.close() }
                partFile.delete()
                null
            }
        }
    }

    /** Streams a whole body straight through, for files too large to cache. */
    private fun pipeStream(exchange: HttpExchange, upstream: InputStream, length: Long, gapped: Boolean) {
        if (gapped && length >= 0) {
            exchange.responseHeaders.add("Content-Range", "bytes 0-${length - 1}/$length")
            exchange.sendResponseHeaders(206, length)
        } else {
            exchange.sendResponseHeaders(200, if (length >= 0) length else 0L)
        }
        exchange.responseBody.use { upstream.copyTo(it, 64 * 1024) }
    }

    private fun proxyRemote(exchange: HttpExchange, url: String, range: String?, head: Boolean) {
        val response = try { fetch(url, range) } catch (e: Exception) { exchange.sendResponseHeaders(502, -1L); return }
        response.body().use { upstream ->
            val length = response.headers().firstValueAsLong("Content-Length").let { if (it.isPresent && it.asLong >= 0) it.asLong else -1L }
            response.headers().firstValue("Content-Range").ifPresent { exchange.responseHeaders.add("Content-Range", it) }
            if (head) {
                if (length >= 0) exchange.responseHeaders.add("Content-Length", length.toString())
                // A HEAD answered upstream with 206 is reported as 200. Content-Range is still
                // passed along.
                exchange.sendResponseHeaders(if (response.statusCode() == 206) 200 else response.statusCode(), -1L)
                return
            }
            exchange.sendResponseHeaders(response.statusCode(), if (length >= 0) length else 0L)
            exchange.responseBody.use { upstream.copyTo(it, 64 * 1024) }
        }
    }

    private fun serveFile(exchange: HttpExchange, file: File, rangeHeader: String?, head: Boolean) {
        val size = file.length()
        var start = 0L
        var end = size - 1
        var ranged = false
        if (rangeHeader != null) {
            val match = RANGE_HEADER.matchEntire(rangeHeader.trim())
            if (match != null) {
                val from = match.groupValues[1].toLongOrNull()
                val to = match.groupValues[2].toLongOrNull()
                // A suffix range such as "bytes=-500" on a 1000-byte file gives start 500 and end
                // 999. A header that does not match the pattern is ignored and the whole file is
                // sent as a 200.
                if (from == null && to != null) start = (size - to).coerceAtLeast(0)
                else if (from != null) {
                    start = from
                    if (to != null) end = to.coerceAtMost(size - 1)
                }
                if (start > end || start >= size) {
                    exchange.responseHeaders.add("Content-Range", "bytes */$size")
                    exchange.sendResponseHeaders(416, -1L)
                    return
                }
                ranged = true
            }
        }
        val length = end - start + 1
        if (ranged) exchange.responseHeaders.add("Content-Range", "bytes $start-$end/$size")
        if (head) {
            exchange.responseHeaders.add("Content-Length", length.toString())
            exchange.sendResponseHeaders(if (ranged) 206 else 200, -1L)
            return
        }
        exchange.sendResponseHeaders(if (ranged) 206 else 200, length)
        exchange.responseBody.use { out ->
            FileInputStream(file).use { input ->
                input.skipNBytes(start)
                val buf = ByteArray(64 * 1024)
                var remaining = length
                while (remaining > 0) {
                    val read = input.read(buf, 0, minOf(buf.size.toLong(), remaining).toInt())
                    if (read < 0) break
                    out.write(buf, 0, read)
                    remaining -= read
                }
            }
        }
    }

    /** Warms the upcoming reels: each clip's playlist plus its first segments. */
    fun prefetch(urls: List<String>) {
        preloadUrls = urls
        val jobs = prefetchPool ?: return
        // The set only de-duplicates; once it grows large it is cleared.
        if (queuedUrls.size > 2000) queuedUrls.clear()
        for (url in urls) {
            if (!queuedUrls.add(url)) continue
            runCatching { jobs.execute { prefetchOne(url) } }
        }
    }

    /**
     * Background warming, fully defensive: prefetch is opportunistic, so when it cannot complete the
     * URL is dropped from the queued set and the video itself fetches on demand.
     */
    private fun prefetchOne(url: String) {
        val ready = runCatching { isPreloaded(url) }.getOrDefault(false)
        // Only a failed warm-up is removed from the set, so a later prefetch call can queue it
        // again. A successful one stays and is not repeated.
        if (!ready) queuedUrls.remove(url)
    }

    private fun ensureCached(url: String): Boolean {
        if (getCachedFile(url) != null) return true
        val future = CompletableFuture<File?>()
        val existing = inFlight.putIfAbsent(url, future)
        if (existing != null) {
            return runCatching { existing.get(30, TimeUnit.SECONDS) }.getOrNull() != null
        }
        var served: File? = null
        try { served = downloadToCache(url, null) } finally {
            future.complete(served)
            inFlight.remove(url, future)
        }
        return served != null
    }

    fun isPreloaded(url: String): Boolean {
        // A URL no longer in the latest prefetch list is reported as not preloaded.
        if (url !in preloadUrls) return false
        if (!isPlaylist(url)) return true
        val body = fetchPlaylist(url) ?: return false
        val variants = HlsPlaylistParser.parseVariants(body)
        if (variants.isEmpty()) return preloadSegments(url, url, body)

        // Each rendition has its own segments, so only the chosen one is warmed.
        val base = URI(url)
        val chosen = selectVariant(url, variants, wait = true)
        val variantUrl = base.resolve(chosen.uri).toString()
        var complete = preloadSegments(url, variantUrl, null)

        // The chosen rendition's audio playlist is warmed as well.
        HlsPlaylistParser.selectAudioUri(body, chosen.audio)?.let { audio ->
            complete = preloadSegments(url, base.resolve(audio).toString(), null) && complete
        }
        return complete
    }

    private fun preloadSegments(preloadKey: String, playlistUrl: String, playlistBody: String?): Boolean {
        val body = playlistBody ?: fetchPlaylist(playlistUrl) ?: return false
        val base = URI(playlistUrl)
        val media = HlsPlaylistParser.parseMediaPlaylist(body)
        // Byte-range playlists are not warmed and count as ready.
        if (media.byteRanges) return true

        media.init?.let {
            if (preloadKey !in preloadUrls) return false
            if (!ensureCached(base.resolve(it).toString())) return false
        }

        // At most three segments, stopping early once preloadSeconds of media are cached.
        var buffered = 0.0
        for ((index, segment) in media.segments.withIndex()) {
            // With 2-second segments and the default of 4.0 seconds this caches two segments. It
            // never caches more than three.
            if (index >= 3 || buffered >= preloadSeconds) break
            // Once the reel leaves the preload list the work stops and reports not ready.
            if (preloadKey !in preloadUrls) return false
            if (!ensureCached(base.resolve(segment.uri).toString())) return false
            buffered += segment.seconds
        }
        return true
    }

    private fun rewritePlaylist(url: String, body: String): String {
        val base = URI(url)
        return body.lineSequence().joinToString("\n") { line -> rewriteLine(base, line) }
    }

    private fun rewriteLine(base: URI, line: String): String =
        when {
            line.isBlank() -> line
            // Tags carrying URI="..." have only that attribute rewritten. Untagged, non-blank
            // lines are URIs and are rewritten whole.
            line.startsWith("#") -> URI_ATTRIBUTE.replace(line) { "URI=\"${rewriteUri(base, it.groupValues[1])}\"" }
            else -> rewriteUri(base, line)
        }

    private fun rewriteUri(base: URI, reference: String): String =
        runCatching { toProxyUrl(base.resolve(reference.trim()).toString()) }.getOrNull() ?: reference

    // These are daemon threads, so the pools never keep the JVM alive.
    private fun newThread(r: Runnable): Thread = Thread(r, "reel-cache-${threadCount.incrementAndGet()}").apply { isDaemon = true }
    private fun newPool(size: Int) =
        java.util.concurrent.Executors.newFixedThreadPool(size) { newThread(it) }


    companion object {
        private val RANGE_HEADER = Regex("bytes=(\\d*)-(\\d*)")
        // A request from byte zero to the end asks for the whole file.
        private val OPEN_RANGE = Regex("bytes=0-")
        private val URI_ATTRIBUTE = Regex("""URI="([^"]+)"""")

        private val sharedInstance = lazy { createShared() }

        /**
         * This is null when startup failed. The lazy value is computed once, so a failed start is
         * not retried.
         */
        fun instance(): ReelCache? = sharedInstance.value

        private fun createShared(): ReelCache? {
            return runCatching {
                val dir = File(System.getProperty("java.io.tmpdir"), "exampleapps-reels")
                ReelCache(dir).takeIf { it.start() }
            }.getOrNull()
        }

        /**
         * The extension is taken from the path with the query removed, and unknown extensions fall
         * back to a generic binary type.
         */
        private fun mimeFor(url: String): String = when (url.substringBefore('?').substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "m4s", "mp4", "m4v", "cmfv" -> "video/mp4"
            "m4a", "cmfa", "aac" -> "audio/mp4"
            "ts" -> "video/mp2t"
            "vtt" -> "text/vtt"
            else -> "application/octet-stream"
        }
    }
}
