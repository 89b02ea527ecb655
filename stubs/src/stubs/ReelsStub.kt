/*
 * Part of the backend stand-in (stubs/): the reels feed. Seeded from stubs/reels.json; likes,
 * saves, views and comments are kept in memory, per user.
 *
 * GET    /api/reels?feed=&activity=&start=&cursor=  token -> {reels, nextCursor}; "pageSize" a page.
 *                                     feed: a course id or topic to narrow to; activity: "liked",
 *                                     "saved" or "watched" (the user's own); start: that reel first;
 *                                     cursor: the offset the last page gave (400 if not a number);
 *                                     404 for an unknown start reel
 * GET    /api/reels/saved             token -> {reels, nextCursor: null}, most recently saved first
 * POST   /api/reels/{id}/like         token -> the reel, liked by the user (DELETE takes it back); 404
 * POST   /api/reels/{id}/save         token -> the reel, saved (DELETE unsaves); 404
 * POST   /api/reels/{id}/watch        token, {elapsedMs, completed} -> the reel; counts a view and
 *                                     marks it watched; 400 elapsedMs missing or below 0; 404
 * GET    /api/reels/{id}/comments     token -> {comments}: each top comment, oldest first, then its
 *                                     replies; 404
 * POST   /api/reels/{id}/comments     token, {text, parentId?} -> the comment; 400 blank or unknown
 *                                     parent; 404
 * POST   /api/reels/comments/{id}/like token -> the comment, liked (DELETE takes it back); 404
 * DELETE /api/reels/comments/{id}     token -> {comments: []}; removes it and its replies; 403 if
 *                                     not the user's own; 404
 * GET    /api/reels/media/{id}.avi    -> a generated video as long as the reel (MJPEG in AVI, 5 frames a
 *                                     second, one colour a reel with a bar that grows with time); 404
 * Reel video URLs are relative to the API base URL. 401 without a valid session token.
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
import io.ktor.server.routing.delete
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
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.io.ByteArrayOutputStream
import java.io.File

/** The reels feed over the accounts of [data]. */
class ReelsStore(seed: JsonObject, private val data: StubData) {

    private class Comment(
        val id: String,
        val reelId: String,
        val author: String,
        val authorId: String?,
        val text: String,
        val parentId: String?,
        val seedLikes: Int,
        val likedBy: MutableSet<String> = mutableSetOf(),
    )

    private val pageSize = (seed["pageSize"] as? JsonPrimitive)?.intOrNull ?: 3
    private val reels: List<JsonObject> = seed["reels"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
    private val comments = mutableListOf<Comment>()
    private val likes = mutableMapOf<String, MutableSet<String>>()       // reel -> users
    private val saves = mutableMapOf<String, MutableList<String>>()      // user -> reels, in order saved
    private val watched = mutableMapOf<String, MutableSet<String>>()     // user -> reels
    private val views = mutableMapOf<String, Int>()
    private var nextId = 1

    init {
        seed["comments"]?.jsonArray?.forEach {
            val c = it.jsonObject
            comments += Comment("rc-${nextId++}", c.str("reelId")!!, c.str("author").orEmpty(), null, c.str("text").orEmpty(),
                null, c.int("likes") ?: 0)
        }
    }

    @Synchronized
    fun feed(token: String?, feed: String?, activity: String?, start: String?, cursor: String?): JsonObject {
        val user = userId(token)
        val offset = if (cursor == null) 0 else cursor.toIntOrNull()?.takeIf { it >= 0 }
            ?: throw StubError(400, "Bad request", "cursor is not a number.")
        var list = reels.filter { reel ->
            feed == null || reel.str("courseId") == feed || reel["topics"]?.jsonArray?.any { it.jsonPrimitive.contentOrNull == feed } == true
        }
        list = when (activity) {
            null -> list
            "liked" -> list.filter { user in likes[it.str("id")].orEmpty() }
            "saved" -> list.filter { it.str("id") in saves[user].orEmpty() }
            "watched" -> list.filter { it.str("id") in watched[user].orEmpty() }
            else -> throw StubError(400, "Bad request", "Unknown activity \"$activity\".")
        }
        if (start != null) {
            val first = reel(start)
            list = listOf(first) + list.filter { it.str("id") != start }
        }
        val page = list.drop(offset).take(pageSize)
        val next = offset + pageSize
        return buildJsonObject {
            put("reels", JsonArray(page.map { reelJson(it, user) }))
            if (next < list.size) put("nextCursor", next.toString())
        }
    }

    @Synchronized
    fun saved(token: String?): JsonObject {
        val user = userId(token)
        val ids = saves[user].orEmpty().asReversed()
        return buildJsonObject { put("reels", JsonArray(ids.map { reelJson(reel(it), user) })) }
    }

    @Synchronized
    fun like(token: String?, id: String, on: Boolean): JsonObject {
        val user = userId(token)
        val reel = reel(id)
        likes.getOrPut(id) { mutableSetOf() }.let { if (on) it += user else it -= user }
        return reelJson(reel, user)
    }

    @Synchronized
    fun save(token: String?, id: String, on: Boolean): JsonObject {
        val user = userId(token)
        val reel = reel(id)
        val list = saves.getOrPut(user) { mutableListOf() }
        list.remove(id)
        if (on) list += id
        return reelJson(reel, user)
    }

    @Synchronized
    fun watch(token: String?, id: String, body: JsonObject): JsonObject {
        val user = userId(token)
        val reel = reel(id)
        val elapsed = (body["elapsedMs"] as? JsonPrimitive)?.longOrNull ?: throw StubError(400, "Bad request", "elapsedMs is missing.")
        if (elapsed < 0) throw StubError(400, "Bad request", "elapsedMs cannot be negative.")
        views[id] = (views[id] ?: 0) + 1
        watched.getOrPut(user) { mutableSetOf() } += id
        return reelJson(reel, user)
    }

    @Synchronized
    fun comments(token: String?, id: String): JsonObject {
        val user = userId(token)
        reel(id)
        val top = comments.filter { it.reelId == id && it.parentId == null }
        val ordered = top.flatMap { parent -> listOf(parent) + comments.filter { it.parentId == parent.id } }
        return buildJsonObject { put("comments", JsonArray(ordered.map { commentJson(it, user) })) }
    }

    @Synchronized
    fun postComment(token: String?, id: String, body: JsonObject): JsonObject {
        val user = userId(token)
        reel(id)
        val text = body.str("text")?.trim().orEmpty()
        if (text.isEmpty()) throw StubError(400, "Bad request", "Write something first.")
        val parentId = body.str("parentId")
        if (parentId != null && comments.none { it.id == parentId && it.reelId == id && it.parentId == null }) {
            throw StubError(400, "Bad request", "There is no such comment to reply to.")
        }
        val author = (data.profile(token)["fullName"] as? JsonPrimitive)?.contentOrNull ?: "You"
        val comment = Comment("rc-${nextId++}", id, author, user, text, parentId, 0)
        comments += comment
        return commentJson(comment, user)
    }

    @Synchronized
    fun likeComment(token: String?, commentId: String, on: Boolean): JsonObject {
        val user = userId(token)
        val comment = comment(commentId)
        if (on) comment.likedBy += user else comment.likedBy -= user
        return commentJson(comment, user)
    }

    @Synchronized
    fun deleteComment(token: String?, commentId: String): JsonObject {
        val user = userId(token)
        val comment = comment(commentId)
        if (comment.authorId != user) throw StubError(403, "Not allowed", "You can delete only your own comments.")
        comments.removeAll { it.id == commentId || it.parentId == commentId }
        return buildJsonObject { put("comments", JsonArray(emptyList())) }
    }

    private val videos = mutableMapOf<String, ByteArray>()

    fun media(file: String): ByteArray {
        val id = file.removeSuffix(".avi")
        val reel = reel(id)
        return synchronized(videos) { videos.getOrPut(id) { video(id, (reel.int("durationMs") ?: 10_000).toLong()) } }
    }

    /** An MJPEG AVI of [durationMs]: 180x320 frames in the reel's colour (ids one apart are 97 degrees of hue apart), a bar showing the time. */
    private fun video(id: String, durationMs: Long): ByteArray {
        val (w, h, fps) = Triple(180, 320, 5)
        val colour = java.awt.Color.getHSBColor(Math.floorMod(id.hashCode() * 97, 360) / 360f, 0.55f, 0.6f)
        val frames = (0 until (durationMs * fps / 1000).toInt().coerceAtLeast(1)).map { i ->
            val image = java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            g.color = colour; g.fillRect(0, 0, w, h)
            g.color = java.awt.Color.WHITE; g.fillRect(0, h - 12, (w.toLong() * i * 1000 / fps / durationMs).toInt(), 12)
            g.dispose()
            ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "jpg", it) }.toByteArray()
        }
        val out = ByteArrayOutputStream()
        fun int32(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte()))
        fun int16(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
        fun tag(t: String) = out.write(t.toByteArray())
        val movi = 4 + frames.sumOf { 8 + it.size + it.size % 2 }
        val strl = 4 + (8 + 56) + (8 + 40)
        val hdrl = 4 + (8 + 56) + (8 + strl)
        tag("RIFF"); int32(4 + (8 + hdrl) + (8 + movi) + 8 + 16 * frames.size); tag("AVI ")
        tag("LIST"); int32(hdrl); tag("hdrl")
        tag("avih"); int32(56); int32(1_000_000 / fps); int32(0); int32(0); int32(0x10); int32(frames.size); int32(0); int32(1)
        int32(frames.maxOf { it.size }); int32(w); int32(h); repeat(4) { int32(0) }
        tag("LIST"); int32(strl); tag("strl")
        tag("strh"); int32(56); tag("vids"); tag("MJPG"); int32(0); int16(0); int16(0); int32(0); int32(1); int32(fps); int32(0)
        int32(frames.size); int32(frames.maxOf { it.size }); int32(-1); int32(0); int16(0); int16(0); int16(w); int16(h)
        tag("strf"); int32(40); int32(40); int32(w); int32(h); int16(1); int16(24); tag("MJPG"); int32(w * h * 3); repeat(4) { int32(0) }
        tag("LIST"); int32(movi); tag("movi")
        frames.forEach { f -> tag("00dc"); int32(f.size); out.write(f); if (f.size % 2 == 1) out.write(0) }
        tag("idx1"); int32(16 * frames.size)
        var offset = 4
        frames.forEach { f -> tag("00dc"); int32(0x10); int32(offset); int32(f.size); offset += 8 + f.size + f.size % 2 }
        return out.toByteArray()
    }

    private fun reelJson(reel: JsonObject, user: String): JsonObject = buildJsonObject {
        val id = reel.str("id")!!
        reel.filterKeys { it != "topics" && it != "likes" }.forEach { (k, v) -> put(k, v) }
        put("videoUrl", "api/reels/media/$id.avi")
        put("likes", (reel.int("likes") ?: 0) + likes[id].orEmpty().size)
        put("liked", user in likes[id].orEmpty())
        put("saved", id in saves[user].orEmpty())
        put("views", views[id] ?: 0)
        put("commentCount", comments.count { it.reelId == id })
        put("isPackage", (reel["isPackage"] as? JsonPrimitive)?.booleanOrNull ?: false)
    }

    private fun commentJson(c: Comment, user: String): JsonObject = buildJsonObject {
        put("id", c.id)
        put("author", c.author)
        put("text", c.text)
        put("likes", c.seedLikes + c.likedBy.size)
        put("liked", user in c.likedBy)
        put("mine", c.authorId == user)
        c.parentId?.let { put("parentId", it) }
    }

    private fun reel(id: String): JsonObject =
        reels.firstOrNull { it.str("id") == id } ?: throw StubError(404, "Not found", "This reel was removed.")

    private fun comment(id: String): Comment =
        comments.firstOrNull { it.id == id } ?: throw StubError(404, "Not found", "This comment was removed.")

    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull

    companion object {
        /** stubs/reels.json: from the stub.reelsSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.reelsSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "reels.json")

        fun load(data: StubData): ReelsStore = ReelsStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data)
    }
}

/** The reels endpoints, added to the stand-in's routing by BackendStub. */
fun Route.reelsRoutes(data: StubData) {
    val store = ReelsStore.load(data)
    get("/api/reels") {
        call.reelsAnswer(data) { token, _ ->
            val q = call.request.queryParameters
            store.feed(token, q["feed"], q["activity"], q["start"], q["cursor"])
        }
    }
    get("/api/reels/saved") { call.reelsAnswer(data) { token, _ -> store.saved(token) } }
    post("/api/reels/{id}/like") { call.reelsAnswer(data) { token, _ -> store.like(token, call.parameters["id"].orEmpty(), true) } }
    delete("/api/reels/{id}/like") { call.reelsAnswer(data) { token, _ -> store.like(token, call.parameters["id"].orEmpty(), false) } }
    post("/api/reels/{id}/save") { call.reelsAnswer(data) { token, _ -> store.save(token, call.parameters["id"].orEmpty(), true) } }
    delete("/api/reels/{id}/save") { call.reelsAnswer(data) { token, _ -> store.save(token, call.parameters["id"].orEmpty(), false) } }
    post("/api/reels/{id}/watch") { call.reelsAnswer(data) { token, body -> store.watch(token, call.parameters["id"].orEmpty(), body) } }
    get("/api/reels/{id}/comments") { call.reelsAnswer(data) { token, _ -> store.comments(token, call.parameters["id"].orEmpty()) } }
    post("/api/reels/{id}/comments") { call.reelsAnswer(data) { token, body -> store.postComment(token, call.parameters["id"].orEmpty(), body) } }
    post("/api/reels/comments/{id}/like") { call.reelsAnswer(data) { token, _ -> store.likeComment(token, call.parameters["id"].orEmpty(), true) } }
    delete("/api/reels/comments/{id}/like") { call.reelsAnswer(data) { token, _ -> store.likeComment(token, call.parameters["id"].orEmpty(), false) } }
    delete("/api/reels/comments/{id}") { call.reelsAnswer(data) { token, _ -> store.deleteComment(token, call.parameters["id"].orEmpty()) } }
    get("/api/reels/media/{file}") {
        try {
            call.respondBytes(store.media(call.parameters["file"].orEmpty()), ContentType.parse("video/x-msvideo"))
        } catch (e: StubError) {
            call.respondText(data.errorBody(e.title, e.message ?: "").toString(), ContentType.Application.Json, HttpStatusCode.fromValue(e.status))
        }
    }
}

private suspend fun ApplicationCall.reelsAnswer(data: StubData, block: (String?, JsonObject) -> JsonObject) {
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
