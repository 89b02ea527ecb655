/*
 * Part of the backend stand-in (stubs/): the lesson video viewers. Seeded from stubs/videos.json;
 * watch positions, comments, likes and bookmarks are kept in memory.
 *
 * GET    /api/videos/lesson?url=                 token -> {id, title, url, instructorId, instructorName,
 *                                                 durationMs, positionMs, chapterTitle, courseName, items,
 *                                                 chapters (title, startSeconds), keyUri (the
 *                                                 HLS copy's key, base64url, for an .m3u8 url),
 *                                                 qualities [{bandwidth, label, url}] (the MP4
 *                                                 files it downloads as, with no ffmpeg none)}: the
 *                                                 video with that url and its chapter's items; 404
 * POST   /api/videos/{id}/progress               token, {positionMs} -> {positionMs}; 400 below 0; 404
 * GET    /api/videos/{id}/comments?sort=&page=&parentId=
 *                                                 token -> {comments, page, hasMore}; "pageSize" a page,
 *                                                 sort newest (default) or top (most likes); with
 *                                                 parentId the replies, oldest first; a comment
 *                                                 holds its newest reply as "reply"; 400 page < 1
 * POST   /api/videos/{id}/comments               token, {text, parentId?} -> the comment; 400 blank text
 *                                                 or unknown parent; 404 unknown video
 * POST   /api/comments/{id}/like                 token -> the comment, liked by the user; 404
 * DELETE /api/comments/{id}/like                 token -> the comment, like taken back; 404
 * POST   /api/comments/{id}/report               token -> {reported}; the comment is no longer listed
 *                                                 for the reporter; 404
 * GET    /api/videos/{id}/bookmarks              token -> {bookmarks: [{id, seconds, text}]}, the user's, by time
 * POST   /api/videos/{id}/bookmarks              token, {seconds, text?} -> the bookmark; 400 seconds < 0; 404
 * POST   /api/bookmarks/{id}/note                token, {text} -> the bookmark with that note; 404 not the user's
 * DELETE /api/bookmarks/{id}                     token -> {deleted}; 404 not the user's
 * GET    /api/solutions/{id}/videos              token -> {solutionId, title, videos}; 404
 * GET    /api/solutions/{id}/answers?page=       token -> {answers, page, hasMore} (yourAnswer from the
 *                                                 user's attempt of test {id} finished in this run, else the
 *                                                 seed's; isCorrect worked out, letter case aside),
 *                                                 "answersPageSize" a page; 400 page < 1; 404
 * GET    /api/videos/media/{file}?height=90      -> the short real video made at start (VideoMedia),
 *                                                 its 160x90 copy with height=90; a Range header
 *                                                 gets 206 with that part;
 *                                                 404 for an unknown video or with no ffmpeg
 * GET    /api/videos/hls/index.m3u8, /{variant}.m3u8, /{seg}.ts
 *                                                 -> the same video as AES-128 HLS in two qualities; 404 with no ffmpeg
 * 401 without a valid session token (the session rules are StubData's).
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.io.File

/** The lesson videos, their comments and the tests' solution videos, over the accounts of [data]. */
class VideoStore(seed: JsonObject, private val data: StubData) {

    private class Comment(
        val id: String,
        val videoId: String,
        val author: String,
        val text: String,
        val parentId: String?,
        val createdAt: Long,
        val seedLikes: Int,
        val likedBy: MutableSet<String> = mutableSetOf(),
        val reportedBy: MutableSet<String> = mutableSetOf(),
    )

    private val pageSize = (seed["pageSize"] as? JsonPrimitive)?.intOrNull ?: 5
    private val answersPageSize = (seed["answersPageSize"] as? JsonPrimitive)?.intOrNull ?: pageSize
    private val chapters: List<JsonObject> = seed["chapters"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
    private val solutions: List<JsonObject> = seed["solutions"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
    private val comments = mutableListOf<Comment>()
    private class Bookmark(val id: String, val user: String, val videoId: String, val seconds: Long, var text: String?)
    private val bookmarks = mutableListOf<Bookmark>()
    private val positions = mutableMapOf<Pair<String, String>, Long>()   // (user, video) -> ms
    private var nextId = 1
    private var clock = 0L

    init {
        seed["comments"]?.jsonArray?.forEach {
            val c = it.jsonObject
            comments += Comment("cm-${nextId++}", c.str("videoId")!!, c.str("author").orEmpty(), c.str("text").orEmpty(),
                null, clock++, c.int("likes") ?: 0)
        }
    }

    @Synchronized
    fun lesson(token: String?, url: String?): JsonObject {
        val user = userId(token)
        val wanted = url?.trim().orEmpty()
        for (chapter in chapters) {
            val items = chapter["items"]?.jsonArray?.map { it.jsonObject }.orEmpty()
            val video = items.firstOrNull { it.str("type").equals("video", ignoreCase = true) && sameUrl(it.str("url"), wanted) } ?: continue
            val id = video.str("id")!!
            return buildJsonObject {
                put("id", id)
                put("title", video.str("title"))
                put("url", video.str("url"))
                put("instructorId", chapter.str("instructorId"))
                put("instructorName", chapter.str("instructorName"))
                put("durationMs", video.long("durationMs") ?: 0L)
                put("positionMs", positions[user to id] ?: 0L)
                put("chapterTitle", chapter.str("title"))
                put("courseName", video.str("courseName") ?: chapter.str("courseName"))
                put("chapters", video["chapters"] ?: JsonArray(emptyList()))
                // The encrypted HLS copy comes with its segments' key, base64url.
                if (video.str("url").orEmpty().endsWith(".m3u8")) {
                    put("keyUri", java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(this@VideoStore.video.key))
                }
                // A served file comes in the two sizes that VideoMedia makes, each at its real bit rate (the file lasts 20 s).
                val file = "api/videos/media/$id.mp4"
                if (!video.str("url").orEmpty().startsWith("http") && this@VideoStore.video.ready) {
                    put("qualities", JsonArray(listOf(
                        Triple("180p", file, this@VideoStore.video.mp4),
                        Triple("90p", "$file?height=90", this@VideoStore.video.small),
                    ).map { (label, url, f) ->
                        buildJsonObject { put("bandwidth", f.length() * 8 / 20.0); put("label", label); put("url", url) }
                    }))
                }
                put("items", JsonArray(items.map { item ->
                    buildJsonObject {
                        item.forEach { (k, v) -> put(k, v) }
                        val itemId = item.str("id")!!
                        val duration = item.long("durationMs") ?: 0L
                        val seen = positions[user to itemId] ?: 0L
                        put("isWatched", duration > 0 && seen >= duration * 9 / 10)
                    }
                }))
            }
        }
        throw StubError(404, "Not found", "This video is not in any course.")
    }

    @Synchronized
    fun saveProgress(token: String?, videoId: String, body: JsonObject): JsonObject {
        val user = userId(token)
        video(videoId)
        val position = body.long("positionMs") ?: throw StubError(400, "Bad request", "positionMs is missing.")
        if (position < 0) throw StubError(400, "Bad request", "positionMs cannot be negative.")
        positions[user to videoId] = position
        return buildJsonObject { put("positionMs", position) }
    }

    @Synchronized
    fun comments(token: String?, videoId: String, sort: String?, page: Int?, parentId: String?): JsonObject {
        val user = userId(token)
        video(videoId)
        val number = page ?: 1
        if (number < 1) throw StubError(400, "Bad request", "page starts at 1.")
        val list = comments.filter { it.videoId == videoId && it.parentId == parentId && user !in it.reportedBy }.let { all ->
            when {
                parentId != null -> all.sortedBy { it.createdAt }
                sort == "top" -> all.sortedWith(compareByDescending<Comment> { likes(it) }.thenByDescending { it.createdAt })
                else -> all.sortedByDescending { it.createdAt }
            }
        }
        val from = (number - 1) * pageSize
        return buildJsonObject {
            put("comments", JsonArray(list.drop(from).take(pageSize).map { commentJson(it, user) }))
            put("page", number)
            put("hasMore", from + pageSize < list.size)
        }
    }

    @Synchronized
    fun postComment(token: String?, videoId: String, body: JsonObject): JsonObject {
        val user = userId(token)
        video(videoId)
        val text = body.str("text")?.trim().orEmpty()
        if (text.isEmpty()) throw StubError(400, "Bad request", "Write something first.")
        val parentId = body.str("parentId")
        if (parentId != null && comments.none { it.id == parentId && it.videoId == videoId && it.parentId == null }) {
            throw StubError(400, "Bad request", "There is no such comment to reply to.")
        }
        val author = (data.profile(token)["fullName"] as? JsonPrimitive)?.contentOrNull ?: "You"
        val comment = Comment("cm-${nextId++}", videoId, author, text, parentId, clock++, 0)
        comments += comment
        return commentJson(comment, user)
    }

    @Synchronized
    fun like(token: String?, commentId: String, like: Boolean): JsonObject {
        val user = userId(token)
        val comment = comments.firstOrNull { it.id == commentId } ?: throw StubError(404, "Not found", "This comment was removed.")
        if (like) comment.likedBy += user else comment.likedBy -= user
        return commentJson(comment, user)
    }

    @Synchronized
    fun report(token: String?, commentId: String): JsonObject {
        val user = userId(token)
        val comment = comments.firstOrNull { it.id == commentId } ?: throw StubError(404, "Not found", "This comment was removed.")
        comment.reportedBy += user
        return buildJsonObject { put("reported", true) }
    }

    @Synchronized
    fun bookmarks(token: String?, videoId: String): JsonObject {
        val user = userId(token)
        video(videoId)
        val mine = bookmarks.filter { it.user == user && it.videoId == videoId }.sortedBy { it.seconds }
        return buildJsonObject { put("bookmarks", JsonArray(mine.map(::bookmarkJson))) }
    }

    @Synchronized
    fun addBookmark(token: String?, videoId: String, body: JsonObject): JsonObject {
        val user = userId(token)
        video(videoId)
        val seconds = body.long("seconds") ?: throw StubError(400, "Bad request", "seconds is missing.")
        if (seconds < 0) throw StubError(400, "Bad request", "seconds cannot be negative.")
        val bookmark = Bookmark("bm-${nextId++}", user, videoId, seconds, body.str("text")?.trim()?.ifEmpty { null })
        bookmarks += bookmark
        return bookmarkJson(bookmark)
    }

    @Synchronized
    fun noteBookmark(token: String?, bookmarkId: String, body: JsonObject): JsonObject {
        val bookmark = ownBookmark(token, bookmarkId)
        bookmark.text = body.str("text")?.trim()?.ifEmpty { null }
        return bookmarkJson(bookmark)
    }

    @Synchronized
    fun deleteBookmark(token: String?, bookmarkId: String): JsonObject {
        bookmarks -= ownBookmark(token, bookmarkId)
        return buildJsonObject { put("deleted", true) }
    }

    private fun ownBookmark(token: String?, bookmarkId: String): Bookmark {
        val user = userId(token)
        return bookmarks.firstOrNull { it.id == bookmarkId && it.user == user }
            ?: throw StubError(404, "Not found", "This bookmark was removed.")
    }

    private fun bookmarkJson(b: Bookmark): JsonObject = buildJsonObject {
        put("id", b.id); put("seconds", b.seconds); put("text", b.text)
    }

    @Synchronized
    fun solutionVideos(token: String?, solutionId: String): JsonObject {
        userId(token)
        val set = solution(solutionId)
        return buildJsonObject {
            put("solutionId", solutionId)
            put("title", set.str("title"))
            put("videos", set["videos"] ?: JsonArray(emptyList()))
        }
    }

    /** The user's answers of the test (a solution's id is its test's) finished in this run (CoursesStore), over the seed's. */
    var finishedAnswerTexts: (token: String?, testId: String) -> Map<String, String?>? = { _, _ -> null }

    @Synchronized
    fun answers(token: String?, solutionId: String, page: Int?): JsonObject {
        val number = page ?: 1
        if (number < 1) throw StubError(400, "Bad request", "page starts at 1.")
        userId(token)
        val run = finishedAnswerTexts(token, solutionId)
        val all = solution(solutionId)["answers"]?.jsonArray?.map { it.jsonObject }.orEmpty().map { answer ->
            if (run == null) answer
            else JsonObject(answer - "yourAnswer" + listOfNotNull(run[answer.str("questionNumber")]?.let { "yourAnswer" to JsonPrimitive(it) }))
        }
        val from = (number - 1) * answersPageSize
        return buildJsonObject {
            put("answers", JsonArray(all.drop(from).take(answersPageSize).map { answer ->
                buildJsonObject {
                    answer.forEach { (k, v) -> put(k, v) }
                    put("isCorrect", answer.str("yourAnswer") != null && answer.str("yourAnswer").equals(answer.str("correctAnswer"), ignoreCase = true))
                }
            }))
            put("page", number)
            put("hasMore", from + answersPageSize < all.size)
        }
    }

    /** The short real video made at start, for any known video file. */
    val video = VideoMedia(File(System.getProperty("java.io.tmpdir"), "selvario-stub-video-${ProcessHandle.current().pid()}"))

    fun media(file: String, height: Int? = null): ByteArray {
        val id = file.substringBeforeLast('.')
        val known = chapters.flatMap { it["items"]?.jsonArray.orEmpty() }.map { it.jsonObject }.any { it.str("id") == id } ||
            solutions.flatMap { it["videos"]?.jsonArray.orEmpty() }.map { it.jsonObject }.any { it.str("id") == id }
        if (!known) throw StubError(404, "Not found", "No such video.")
        if (!video.ready) throw StubError(404, "Not found", "The stand-in could not make a video (no ffmpeg).")
        return (if (height == 90) video.small else video.mp4).readBytes()
    }

    private fun likes(c: Comment) = c.seedLikes + c.likedBy.size

    private fun commentJson(c: Comment, user: String): JsonObject = buildJsonObject {
        put("id", c.id)
        put("author", c.author)
        put("text", c.text)
        put("likes", likes(c))
        put("liked", user in c.likedBy)
        put("createdAt", c.createdAt.toString())
        c.parentId?.let { put("parentId", it) }
        put("replyCount", comments.count { it.parentId == c.id })
        if (c.parentId == null) {
            comments.filter { it.parentId == c.id && user !in it.reportedBy }.maxByOrNull { it.createdAt }?.let { put("reply", commentJson(it, user)) }
        }
    }

    private fun video(id: String): JsonObject =
        (chapters.flatMap { it["items"]?.jsonArray.orEmpty() }.map { it.jsonObject }.firstOrNull { it.str("id") == id && it.str("type").equals("video", ignoreCase = true) }
            ?: solutions.flatMap { it["videos"]?.jsonArray.orEmpty() }.map { it.jsonObject }.firstOrNull { it.str("id") == id })
            ?: throw StubError(404, "Not found", "No such video.")

    private fun solution(id: String): JsonObject =
        solutions.firstOrNull { it.str("solutionId") == id } ?: throw StubError(404, "Not found", "This test has no solutions.")

    /** The app may send the relative address or the full one under the stand-in's base. */
    private fun sameUrl(stored: String?, wanted: String): Boolean =
        stored != null && wanted.isNotEmpty() && (stored == wanted || wanted.endsWith("/$stored"))

    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
    private fun JsonObject.long(key: String): Long? = (this[key] as? JsonPrimitive)?.longOrNull

    companion object {
        /** stubs/videos.json: from the stub.videosSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.videosSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "videos.json")

        fun load(data: StubData): VideoStore = VideoStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data)
    }
}

/** The video viewer endpoints, added to the stand-in's routing by BackendStub. */
fun Route.videoRoutes(data: StubData): VideoStore {
    val store = VideoStore.load(data)
    get("/api/videos/lesson") { call.videoAnswer(data) { token, _ -> store.lesson(token, call.request.queryParameters["url"]) } }
    post("/api/videos/{id}/progress") {
        call.videoAnswer(data) { token, body -> store.saveProgress(token, call.parameters["id"].orEmpty(), body) }
    }
    get("/api/videos/{id}/comments") {
        call.videoAnswer(data) { token, _ ->
            val q = call.request.queryParameters
            store.comments(token, call.parameters["id"].orEmpty(), q["sort"], q["page"]?.toIntOrNull(), q["parentId"])
        }
    }
    post("/api/videos/{id}/comments") {
        call.videoAnswer(data) { token, body -> store.postComment(token, call.parameters["id"].orEmpty(), body) }
    }
    post("/api/comments/{id}/like") { call.videoAnswer(data) { token, _ -> store.like(token, call.parameters["id"].orEmpty(), true) } }
    delete("/api/comments/{id}/like") { call.videoAnswer(data) { token, _ -> store.like(token, call.parameters["id"].orEmpty(), false) } }
    post("/api/comments/{id}/report") { call.videoAnswer(data) { token, _ -> store.report(token, call.parameters["id"].orEmpty()) } }
    get("/api/videos/{id}/bookmarks") { call.videoAnswer(data) { token, _ -> store.bookmarks(token, call.parameters["id"].orEmpty()) } }
    post("/api/videos/{id}/bookmarks") {
        call.videoAnswer(data) { token, body -> store.addBookmark(token, call.parameters["id"].orEmpty(), body) }
    }
    post("/api/bookmarks/{id}/note") {
        call.videoAnswer(data) { token, body -> store.noteBookmark(token, call.parameters["id"].orEmpty(), body) }
    }
    delete("/api/bookmarks/{id}") { call.videoAnswer(data) { token, _ -> store.deleteBookmark(token, call.parameters["id"].orEmpty()) } }
    get("/api/solutions/{id}/videos") { call.videoAnswer(data) { token, _ -> store.solutionVideos(token, call.parameters["id"].orEmpty()) } }
    get("/api/solutions/{id}/answers") {
        call.videoAnswer(data) { token, _ ->
            store.answers(token, call.parameters["id"].orEmpty(), call.request.queryParameters["page"]?.toIntOrNull())
        }
    }
    get("/api/videos/media/{file}") {
        try {
            val bytes = store.media(call.parameters["file"].orEmpty(), call.request.queryParameters["height"]?.toIntOrNull())
            call.respondMedia(bytes, ContentType.parse("video/mp4"))
        } catch (e: StubError) {
            call.respondText(data.errorBody(e.title, e.message ?: "").toString(), ContentType.Application.Json, HttpStatusCode.fromValue(e.status))
        }
    }
    get("/api/videos/hls/{file}") {
        val file = call.parameters["file"].orEmpty()
        val bytes = if (file.endsWith(".m3u8")) store.video.playlist(file)?.toByteArray() else store.video.segment(file)
        if (bytes == null) call.respondText("", ContentType.Text.Plain, HttpStatusCode.NotFound)
        else call.respondBytes(bytes, ContentType.parse(if (file.endsWith(".ts")) "video/mp2t" else "application/vnd.apple.mpegurl"))
    }
    return store
}

/**
 * Answers a media file; a player asks for a byte range to seek in it: 206 with that part (VLC
 * reads a file it can seek in with its own MP4 reader, which knows the subtitle track).
 */
internal suspend fun ApplicationCall.respondMedia(bytes: ByteArray, type: ContentType) {
    val range = request.headers[HttpHeaders.Range]?.let { Regex("bytes=(\\d+)-(\\d*)").matchEntire(it.trim()) }
    response.header(HttpHeaders.AcceptRanges, "bytes")
    if (range == null) return respondBytes(bytes, type)
    val from = range.groupValues[1].toLong()
    val to = minOf(range.groupValues[2].toLongOrNull() ?: Long.MAX_VALUE, bytes.size - 1L)
    if (from > to) {
        response.header(HttpHeaders.ContentRange, "bytes */${bytes.size}")
        respondText("", ContentType.Text.Plain, HttpStatusCode.RequestedRangeNotSatisfiable)
    } else {
        response.header(HttpHeaders.ContentRange, "bytes $from-$to/${bytes.size}")
        respondBytes(bytes.copyOfRange(from.toInt(), to.toInt() + 1), type, HttpStatusCode.PartialContent)
    }
}

private suspend fun ApplicationCall.videoAnswer(data: StubData, block: (String?, JsonObject) -> JsonObject) {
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
