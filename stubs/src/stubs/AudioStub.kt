/*
 * Part of the backend stand-in (stubs/): the audio library. Seeded from stubs/audio.json; the
 * users' libraries and saved positions are kept in memory.
 *
 * GET  /api/audio/config            token -> {enabled, baseUrl, authToken}; 403 when audio is off.
 *                                    baseUrl is the audio service's path (api/audio/service).
 * GET  /api/audio/home              token -> {sections: [{title, layout, kind, tracks}]}; a book
 *                                    section lists each book's first track (bookId set), the
 *                                    others their kind's first "show" tracks.
 * GET  /api/audio/books/{id}        token -> {id, title, author, description, courseId, tracks}; 404
 * GET  /api/audio/list?kind=&page=  token -> {tracks, page, hasMore}; "pageSize" tracks a page
 *                                    (kind "books": the books' first tracks); 400 page < 1
 * GET  /api/audio/lessons/{id}      token -> {type: book|song|play, label, book?, isSong, track?, play?}; 404
 * POST /api/audio/library           token, {bookId, lessonId, label} -> the book; adds it to the
 *                                    user's library; 400 without bookId, 404 unknown book
 * GET  /api/audio/service/progress  X-Audio-Token -> {trackId, positionMs, queue}; {} when none
 * POST /api/audio/service/progress  X-Audio-Token, {trackId, positionMs, queue} -> the same;
 *                                    400 without trackId; 401 for an unknown audio token
 * GET  /api/audio/media/{id}.wav    -> a generated tone as long as the track (8 kHz mono); 404
 * Track URLs are relative to the API base URL (api/audio/media/<id>.wav).
 * 401 without a valid session token (the session rules are StubData's).
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.SecureRandom
import kotlin.math.PI
import kotlin.math.sin

/** The audio library over the accounts of [data]. */
class AudioStore(seed: JsonObject, private val data: StubData) {

    private val enabled = (seed["enabled"] as? JsonPrimitive)?.booleanOrNull ?: true
    private val pageSize = (seed["pageSize"] as? JsonPrimitive)?.intOrNull ?: 10
    private val books: List<JsonObject> = seed["books"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
    private val singles: List<JsonObject> = seed["singles"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
    private val sections: List<JsonObject> = seed["sections"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
    private val lessons: List<JsonObject> = seed["lessons"]?.jsonArray?.map { it.jsonObject } ?: emptyList()

    private val random = SecureRandom()
    private val audioTokens = mutableMapOf<String, String>()      // audio token -> user id
    private val libraries = mutableMapOf<String, MutableSet<String>>()
    private val positions = mutableMapOf<String, JsonObject>()    // user id -> saved position

    @Synchronized
    fun config(token: String?): JsonObject {
        val user = userId(token)
        if (!enabled) throw StubError(403, "Audio is off", "Audio is not switched on for this institute.")
        val audioToken = audioTokens.entries.firstOrNull { it.value == user }?.key
            ?: ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) }.also { audioTokens[it] = user }
        return buildJsonObject {
            put("enabled", true)
            put("baseUrl", "api/audio/service")
            put("authToken", audioToken)
        }
    }

    @Synchronized
    fun home(token: String?): JsonObject {
        userId(token)
        checkEnabled()
        return buildJsonObject {
            put("sections", JsonArray(sections.map { section ->
                val kind = section.str("kind").orEmpty()
                val show = section.int("show") ?: pageSize
                buildJsonObject {
                    put("title", section.str("title").orEmpty())
                    put("layout", section.str("layout").orEmpty())
                    put("kind", kind)
                    put("tracks", JsonArray(tracksOfKind(kind).take(show)))
                }
            }))
        }
    }

    @Synchronized
    fun book(token: String?, id: String): JsonObject {
        userId(token)
        checkEnabled()
        return bookJson(books.firstOrNull { it.str("id") == id } ?: throw StubError(404, "Not found", "This audio book is not available."))
    }

    @Synchronized
    fun list(token: String?, kind: String?, page: Int?): JsonObject {
        userId(token)
        checkEnabled()
        val p = page ?: 1
        if (p < 1) throw StubError(400, "Bad request", "Pages start at 1.")
        val all = tracksOfKind(kind.orEmpty())
        val from = (p - 1) * pageSize
        return buildJsonObject {
            put("tracks", JsonArray(all.drop(from).take(pageSize)))
            put("page", p)
            put("hasMore", from + pageSize < all.size)
        }
    }

    @Synchronized
    fun lesson(token: String?, lessonId: String): JsonObject {
        userId(token)
        checkEnabled()
        val lesson = lessons.firstOrNull { it.str("lessonId") == lessonId }
            ?: throw StubError(404, "Not found", "This lesson has no audio.")
        return when (val type = lesson.str("type")) {
            "book" -> buildJsonObject {
                put("type", "book")
                put("label", lesson.str("label").orEmpty())
                put("book", bookJson(books.first { it.str("id") == lesson.str("bookId") }))
                put("isSong", false)
            }
            "song" -> buildJsonObject {
                put("type", "song")
                put("isSong", true)
                put("track", trackJson(singles.first { it.str("id") == lesson.str("trackId") }, null))
            }
            else -> buildJsonObject {
                put("type", type ?: "play")
                put("isSong", false)
                put("play", buildJsonObject {
                    put("title", lesson.str("title").orEmpty())
                    put("message", lesson.str("message").orEmpty())
                    put("courseId", lesson.str("courseId").orEmpty())
                })
            }
        }
    }

    @Synchronized
    fun addToLibrary(token: String?, body: JsonObject): JsonObject {
        val user = userId(token)
        checkEnabled()
        val bookId = body.str("bookId")?.takeIf { it.isNotBlank() } ?: throw StubError(400, "Bad request", "bookId is missing.")
        val book = books.firstOrNull { it.str("id") == bookId } ?: throw StubError(404, "Not found", "This audio book is not available.")
        libraries.getOrPut(user) { linkedSetOf() }.add(bookId)
        return bookJson(book)
    }

    @Synchronized
    fun savedPosition(audioToken: String?): JsonObject =
        positions[audioUser(audioToken)] ?: JsonObject(emptyMap())

    @Synchronized
    fun savePosition(audioToken: String?, body: JsonObject): JsonObject {
        val user = audioUser(audioToken)
        val trackId = body.str("trackId")?.takeIf { it.isNotBlank() } ?: throw StubError(400, "Bad request", "trackId is missing.")
        val saved = buildJsonObject {
            put("trackId", trackId)
            put("positionMs", ((body["positionMs"] as? JsonPrimitive)?.longOrNull ?: 0L).coerceAtLeast(0L))
            put("queue", body["queue"] as? JsonArray ?: JsonArray(emptyList()))
        }
        positions[user] = saved
        return saved
    }

    /** A sine tone as long as the track: 8 kHz, 8-bit mono PCM in a WAV file. */
    fun media(id: String): ByteArray {
        val track = (books.flatMap { it["tracks"]?.jsonArray?.map { t -> t.jsonObject } ?: emptyList() } + singles)
            .firstOrNull { it.str("id") == id } ?: throw StubError(404, "Not found", "No such audio.")
        val rate = 8000
        val samples = ((track.long("durationMs") ?: 10_000L) * rate / 1000).toInt()
        val pitch = 220.0 + Math.floorMod(id.hashCode(), 220)
        val out = ByteArrayOutputStream(44 + samples)
        fun int32(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte()))
        fun int16(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
        out.write("RIFF".toByteArray()); int32(36 + samples); out.write("WAVEfmt ".toByteArray())
        int32(16); int16(1); int16(1); int32(rate); int32(rate); int16(1); int16(8)
        out.write("data".toByteArray()); int32(samples)
        for (i in 0 until samples) out.write((128 + 40 * sin(2 * PI * pitch * i / rate)).toInt())
        return out.toByteArray()
    }

    private fun tracksOfKind(kind: String): List<JsonObject> =
        if (kind == "books") books.mapNotNull { book -> book["tracks"]?.jsonArray?.firstOrNull()?.jsonObject?.let { trackJson(it, book) } }
        else singles.filter { it.str("kind") == kind }.map { trackJson(it, null) }

    private fun bookJson(book: JsonObject): JsonObject = buildJsonObject {
        book.filterKeys { it != "tracks" }.forEach { (k, v) -> put(k, v) }
        put("tracks", JsonArray(book["tracks"]?.jsonArray?.map { trackJson(it.jsonObject, book) } ?: emptyList()))
    }

    private fun trackJson(track: JsonObject, book: JsonObject?): JsonObject = buildJsonObject {
        track.filterKeys { it != "kind" }.forEach { (k, v) -> put(k, v) }
        put("url", "api/audio/media/${track.str("id")}.wav")
        if (book != null) {
            put("bookId", book.str("id"))
            put("collection", book.str("title"))
            book.str("courseId")?.let { put("courseId", it) }
        } else {
            put("collection", track.str("kind").orEmpty())
        }
    }

    private fun checkEnabled() {
        if (!enabled) throw StubError(403, "Audio is off", "Audio is not switched on for this institute.")
    }

    private fun audioUser(audioToken: String?): String =
        audioTokens[audioToken ?: ""] ?: throw StubError(401, "Signed out", "The audio session has ended.")

    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
    private fun JsonObject.long(key: String): Long? = (this[key] as? JsonPrimitive)?.longOrNull

    companion object {
        /** stubs/audio.json: from the stub.audioSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.audioSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "audio.json")

        fun load(data: StubData): AudioStore = AudioStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data)
    }
}

/** The audio endpoints, added to the stand-in's routing by BackendStub. */
fun Route.audioRoutes(data: StubData) {
    val store = AudioStore.load(data)
    get("/api/audio/config") { call.audioAnswer(data) { token, _ -> store.config(token) } }
    get("/api/audio/home") { call.audioAnswer(data) { token, _ -> store.home(token) } }
    get("/api/audio/books/{id}") { call.audioAnswer(data) { token, _ -> store.book(token, call.parameters["id"].orEmpty()) } }
    get("/api/audio/list") {
        call.audioAnswer(data) { token, _ ->
            store.list(token, call.request.queryParameters["kind"], call.request.queryParameters["page"]?.toIntOrNull())
        }
    }
    get("/api/audio/lessons/{id}") { call.audioAnswer(data) { token, _ -> store.lesson(token, call.parameters["id"].orEmpty()) } }
    post("/api/audio/library") { call.audioAnswer(data) { token, body -> store.addToLibrary(token, body) } }
    get("/api/audio/service/progress") {
        call.audioAnswer(data) { _, _ -> store.savedPosition(call.request.headers["X-Audio-Token"]) }
    }
    post("/api/audio/service/progress") {
        call.audioAnswer(data) { _, body -> store.savePosition(call.request.headers["X-Audio-Token"], body) }
    }
    get("/api/audio/media/{file}") {
        val id = call.parameters["file"].orEmpty().removeSuffix(".wav")
        try {
            call.respondBytes(store.media(id), ContentType.parse("audio/wav"))
        } catch (e: StubError) {
            call.respondText(data.errorBody(e.title, e.message ?: "").toString(), ContentType.Application.Json, HttpStatusCode.fromValue(e.status))
        }
    }
}

private suspend fun ApplicationCall.audioAnswer(data: StubData, block: (String?, JsonObject) -> JsonObject) {
    val text = receiveText()
    val token = request.headers[HttpHeaders.Authorization]
        ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
    val (status, body) = try {
        val json = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text) as? JsonObject
            ?: throw StubError(400, "Bad request", "The request body is not a JSON object.")
        HttpStatusCode.OK to block(token, json)
    } catch (e: StubError) {
        HttpStatusCode.fromValue(e.status) to data.errorBody(e.title, e.message ?: "")
    }
    println("[stub] ${request.local.method.value} ${request.local.uri} -> ${status.value}")
    respondText(body.toString(), ContentType.Application.Json, status)
}
