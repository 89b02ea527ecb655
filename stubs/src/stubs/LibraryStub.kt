/*
 * Part of the backend stand-in (stubs/): the library tab, the notifications tab, the in-app
 * message, the update check and the PelleDor course lists. Seeded from stubs/library.json, keyed
 * by the user ids of seed.json; read marks and shown messages stay in memory.
 *
 * GET  /api/library?category=all|courses|saved  token -> {categories: [{id, label}], items:
 *                                   [{id, category, isEnrolled, content: {id, templateName, title,
 *                                   thumbnail, message}}]}; 400 for another category
 * GET  /api/notifications           token, ?page=1&size=20 -> {items: [Notification], unread,
 *                                   hasMore}; newest first, the message cut to 120 characters
 * GET  /api/notifications/{id}      token -> the Notification in full; 404 not the user's
 * POST /api/notifications/{id}/read token -> {id, unread}; 404 not the user's
 * GET  /api/in-app-message          token -> {message: InAppMessage | null}: the first one the user
 *                                   has not been shown
 * POST /api/in-app-message/{id}/shown token -> {id}; the message is not offered again
 * GET  /api/app/update              ?version=&platform= -> {info: AppUpdateInfo | null}: the newest
 *                                   release when it is newer than version (isMandatory when
 *                                   version is below its minVersion); 400 without version
 * GET  /api/pelledor/{sectionId}    token, ?page=1&size=10 -> {title, items: [course], hasMore};
 *                                   404 for an unknown section
 * 401 without a valid session token (the session rules are StubData's).
 */
package stubs

import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.File

/** The library-side data of the stand-in, over the accounts of [data]. */
class LibraryStore(private val seed: JsonObject, private val data: StubData) {

    private val readBy = mutableMapOf<String, MutableSet<String>>()
    private val shownBy = mutableMapOf<String, MutableSet<String>>()

    init {
        notificationsOf(null).forEach { n ->
            if (n["isRead"].str() == "true") n["userId"].str()?.let { readBy.getOrPut(it) { mutableSetOf() } += n["id"].str()!! }
        }
    }

    private fun userId(token: String?): String =
        data.profile(token)["id"].str() ?: throw StubError(401, "Signed out", "Sign in again.")

    private fun list(key: String): List<JsonObject> = seed[key]?.jsonArray?.map { it.jsonObject }.orEmpty()

    // ---- library ----

    fun library(token: String?, category: String): JsonObject {
        val me = userId(token)
        val categories = list("libraryCategories")
        if (categories.none { it["id"].str() == category }) throw StubError(400, "Bad request", "Unknown category $category.")
        val mine = list("library").filter { it["userId"].str() == me && (category == "all" || it["category"].str() == category) }
        return buildJsonObject {
            put("categories", JsonArray(categories))
            put("items", JsonArray(mine.map { JsonObject(it.without("userId")) }))
        }
    }

    // ---- notifications ----

    private fun notificationsOf(me: String?): List<JsonObject> =
        list("notifications").filter { me == null || it["userId"].str() == me }

    @Synchronized
    fun notifications(token: String?, page: Int, size: Int): JsonObject {
        if (page < 1 || size !in 1..100) throw StubError(400, "Bad request", "page starts at 1; size is 1 to 100.")
        val me = userId(token)
        val all = notificationsOf(me).sortedByDescending { it["time"].str() ?: "" }
        val from = (page - 1) * size
        return buildJsonObject {
            put("items", JsonArray(all.drop(from).take(size).map { n ->
                val full = view(n, me)
                JsonObject(full + ("message" to JsonPrimitive(full["message"].str().orEmpty().let { if (it.length > 120) it.take(117) + "…" else it })))
            }))
            put("unread", all.count { it["id"].str() !in readBy[me].orEmpty() })
            put("hasMore", all.size > from + size)
        }
    }

    @Synchronized
    fun notification(token: String?, id: String): JsonObject {
        val me = userId(token)
        return view(own(me, id), me)
    }

    @Synchronized
    fun markRead(token: String?, id: String): JsonObject {
        val me = userId(token)
        own(me, id)
        readBy.getOrPut(me) { mutableSetOf() } += id
        return buildJsonObject {
            put("id", id)
            put("unread", notificationsOf(me).count { it["id"].str() !in readBy[me].orEmpty() })
        }
    }

    private fun own(me: String, id: String): JsonObject =
        notificationsOf(me).firstOrNull { it["id"].str() == id }
            ?: throw StubError(404, "Not found", "This notification is not there.")

    private fun view(n: JsonObject, me: String): JsonObject =
        JsonObject(n.without("userId") + ("isRead" to JsonPrimitive(n["id"].str() in readBy[me].orEmpty())))

    // ---- in-app message ----

    @Synchronized
    fun inAppMessage(token: String?): JsonObject {
        val me = userId(token)
        val next = list("inAppMessages").firstOrNull { it["id"].str() !in shownBy[me].orEmpty() }
        return buildJsonObject { put("message", next ?: JsonNull) }
    }

    @Synchronized
    fun messageShown(token: String?, id: String): JsonObject {
        val me = userId(token)
        if (list("inAppMessages").none { it["id"].str() == id }) throw StubError(404, "Not found", "There is no such message.")
        shownBy.getOrPut(me) { mutableSetOf() } += id
        return buildJsonObject { put("id", id) }
    }

    // ---- update ----

    fun update(version: String?): JsonObject {
        if (version.isNullOrBlank()) throw StubError(400, "Bad request", "Say which version is running.")
        val release = seed["release"]?.jsonObject ?: return buildJsonObject { put("info", JsonNull) }
        val newer = compareVersions(release["version"].str().orEmpty(), version) > 0
        return buildJsonObject {
            put("info", if (!newer) JsonNull else JsonObject(release.without("minVersion") +
                ("isMandatory" to JsonPrimitive(compareVersions(version, release["minVersion"].str() ?: "0") < 0))))
        }
    }

    // ---- PelleDor ----

    fun pelleDor(token: String?, sectionId: String, page: Int, size: Int): JsonObject {
        userId(token)
        if (page < 1 || size !in 1..50) throw StubError(400, "Bad request", "page starts at 1; size is 1 to 50.")
        val section = list("pelleDor").firstOrNull { it["id"].str() == sectionId }
            ?: throw StubError(404, "Not found", "There is no such section.")
        val courses = section["courses"]?.jsonArray.orEmpty()
        val from = (page - 1) * size
        return buildJsonObject {
            put("title", section["title"] ?: JsonNull)
            put("items", JsonArray(courses.drop(from).take(size)))
            put("hasMore", courses.size > from + size)
        }
    }

    companion object {
        /** stubs/library.json: from the stub.librarySeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.librarySeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "library.json")

        fun load(data: StubData): LibraryStore =
            LibraryStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data)

        /** Dotted versions compared part by part as numbers ("1.10.0" is newer than "1.9.2"). */
        fun compareVersions(a: String, b: String): Int {
            val x = a.split('.').map { it.toIntOrNull() ?: 0 }
            val y = b.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}

private fun JsonElement?.str(): String? = (this as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

private fun JsonObject.without(key: String): Map<String, JsonElement> = filterKeys { it != key }

/** The library-side endpoints, added to the stand-in's routing by BackendStub. */
fun Route.libraryRoutes(data: StubData) {
    val store = LibraryStore.load(data)
    val query = { call: ApplicationCall, key: String -> call.request.queryParameters[key] }
    get("/api/library") { call.libraryAnswer(data) { store.library(it, query(call, "category") ?: "all") } }
    get("/api/notifications") {
        call.libraryAnswer(data) {
            store.notifications(it, query(call, "page")?.toIntOrNull() ?: 1, query(call, "size")?.toIntOrNull() ?: 20)
        }
    }
    get("/api/notifications/{id}") { call.libraryAnswer(data) { store.notification(it, call.parameters["id"]!!) } }
    post("/api/notifications/{id}/read") { call.libraryAnswer(data) { store.markRead(it, call.parameters["id"]!!) } }
    get("/api/in-app-message") { call.libraryAnswer(data) { store.inAppMessage(it) } }
    post("/api/in-app-message/{id}/shown") { call.libraryAnswer(data) { store.messageShown(it, call.parameters["id"]!!) } }
    get("/api/app/update") { call.libraryAnswer(data) { store.update(query(call, "version")) } }
    get("/api/pelledor/{sectionId}") {
        call.libraryAnswer(data) {
            store.pelleDor(it, call.parameters["sectionId"]!!, query(call, "page")?.toIntOrNull() ?: 1, query(call, "size")?.toIntOrNull() ?: 10)
        }
    }
}

private suspend fun ApplicationCall.libraryAnswer(data: StubData, block: (String?) -> JsonObject) {
    val token = request.headers[HttpHeaders.Authorization]
        ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
    val (status, body) = try {
        HttpStatusCode.OK to block(token)
    } catch (e: StubError) {
        HttpStatusCode.fromValue(e.status) to data.errorBody(e.title, e.message ?: "")
    }
    println("[stub] ${request.local.method.value} ${request.local.uri} -> ${status.value}")
    respondText(body.toString(), ContentType.Application.Json, status)
}
