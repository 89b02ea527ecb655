/*
 * Part of the backend stand-in (stubs/): the home dashboard's sections and the profile's
 * delete-account request. Seeded from stubs/home-content.json; nothing is written back.
 *
 * GET  /api/home/contents         token  -> {contents: [HomeContent], serverTime, topBar}; sections in
 *                                  "position" order, switched-off ones ("enabled": false) left out;
 *                                  a live class is live between its start and end, and a live test
 *                                  whose end has passed is dropped (times in the seed are minutes
 *                                  from now: startsInMinutes / endsInMinutes) carries the user's
 *                                  attemptStatus ("in_progress", "done" once handed in); the top bar
 *                                  is the one of the user's role ("topBars" by role, else "student").
 * POST /api/profile/delete-request token, {reason, details?} -> {reference, message}; 400 without a
 *                                  reason, 409 when one is already waiting.
 * 401 without a valid session token (the session rules are StubData's).
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.io.File

/** The home sections and the waiting delete requests, over the accounts of [data]. */
class HomeContentStore(seed: JsonObject, private val data: StubData, private val clock: () -> Long) {

    private val sections: List<JsonObject> = seed["sections"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
    private val topBars: JsonObject = seed["topBars"]?.jsonObject ?: JsonObject(emptyMap())
    private val deleteRequests = mutableMapOf<String, String>()

    /** The state of the user's latest attempt of a test ("in_progress", "done" or null): the courses' store answers it. */
    var attemptStatus: (user: String, testId: String) -> String? = { _, _ -> null }

    /** The sections for the signed-in user, in order, with times made absolute. */
    @Synchronized
    fun contents(token: String?): JsonObject {
        val user = userId(token)
        val role = (data.profile(token)["role"] as? JsonPrimitive)?.contentOrNull
        val now = clock()
        val shown = sections
            .filter { (it["enabled"] as? JsonPrimitive)?.booleanOrNull != false }
            .sortedBy { (it["position"] as? JsonPrimitive)?.intOrNull ?: Int.MAX_VALUE }
            .map { section -> resolveTimes(section, now, user) }
        return buildJsonObject {
            put("contents", JsonArray(shown))
            put("serverTime", now)
            (topBars[role] ?: topBars["student"])?.let { put("topBar", it) }
        }
    }

    /** Files the user's request to delete the account; one may wait at a time. */
    @Synchronized
    fun deleteRequest(token: String?, body: JsonObject): JsonObject {
        val id = userId(token)
        if ((body["reason"] as? JsonPrimitive)?.contentOrNull.isNullOrBlank()) {
            throw StubError(400, "Check your details", "Choose a reason.")
        }
        if (deleteRequests.containsKey(id)) {
            throw StubError(409, "Request already sent", "Your request to delete the account is already being reviewed.")
        }
        val reference = "DEL-" + (deleteRequests.size + 1001)
        deleteRequests[id] = reference
        return buildJsonObject {
            put("reference", reference)
            put("message", "Your request has been received. The institute will contact you before the account is deleted.")
        }
    }

    /** The user of a valid session; StubData refuses a missing or expired token with 401. */
    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    private fun resolveTimes(section: JsonObject, now: Long, user: String): JsonObject = buildJsonObject {
        section.forEach { (key, value) ->
            when (key) {
                "position", "enabled" -> Unit
                "zoomClasses" -> put(key, mapEach(value) { wrapper -> withList(wrapper, "zooms") { zoom(it, now) } })
                "liveTests" -> put(key, mapEach(value) { config -> withList(config, "cards") { liveTest(it, now, user) } })
                else -> put(key, value)
            }
        }
    }

    private fun zoom(zoom: JsonObject, now: Long): JsonObject? {
        val start = now + minutes(zoom, "startsInMinutes")
        val end = now + minutes(zoom, "endsInMinutes")
        if (end <= now) return null
        return buildJsonObject {
            zoom.filterKeys { it != "startsInMinutes" && it != "endsInMinutes" }.forEach { (k, v) -> put(k, v) }
            put("startTime", java.time.Instant.ofEpochMilli(start).toString())
            put("isUtc", true)
            put("isLive", now in start until end)
        }
    }

    private fun liveTest(card: JsonObject, now: Long, user: String): JsonObject? {
        val end = now + minutes(card, "endsInMinutes")
        if (end <= now) return null
        return buildJsonObject {
            card.filterKeys { it != "startsInMinutes" && it != "endsInMinutes" }.forEach { (k, v) -> put(k, v) }
            put("startTimeMs", now + minutes(card, "startsInMinutes"))
            put("endTimeMs", end)
            (card["testId"] as? JsonPrimitive)?.contentOrNull?.let { attemptStatus(user, it) }?.let { put("attemptStatus", it) }
        }
    }

    private fun minutes(obj: JsonObject, key: String): Long =
        ((obj[key] as? JsonPrimitive)?.longOrNull ?: 0L) * 60_000L

    private fun mapEach(value: JsonElement, block: (JsonObject) -> JsonObject): JsonArray =
        buildJsonArray { (value as? JsonArray)?.forEach { add(block(it.jsonObject)) } }

    private fun withList(obj: JsonObject, key: String, block: (JsonObject) -> JsonObject?): JsonObject =
        buildJsonObject {
            obj.forEach { (k, v) ->
                if (k == key) put(k, buildJsonArray { (v as? JsonArray)?.forEach { e -> block(e.jsonObject)?.let { add(it) } } })
                else put(k, v)
            }
        }

    companion object {
        /** stubs/home-content.json: from the stub.homeSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.homeSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "home-content.json")

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): HomeContentStore =
            HomeContentStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data, clock)
    }
}

/** The home endpoints, added to the stand-in's routing by BackendStub. */
fun Route.homeContentRoutes(data: StubData): HomeContentStore {
    val store = HomeContentStore.load(data)
    get("/api/home/contents") { call.homeAnswer(data) { token, _ -> store.contents(token) } }
    post("/api/profile/delete-request") { call.homeAnswer(data) { token, body -> store.deleteRequest(token, body) } }
    return store
}

private suspend fun ApplicationCall.homeAnswer(data: StubData, block: (String?, JsonObject) -> JsonObject) {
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
