/*
 * Part of the backend stand-in (stubs/): the course pages. Seeded from stubs/courses.json;
 * attempts live in memory only.
 *
 * GET  /api/tests/{id}           token -> {test, attempt?, isLeaderboardEnabled, serverTime}; dates
 *                                 of a live test are made absolute (seed minutes from start-up);
 *                                 404 for an unknown test.
 * POST /api/tests/{id}/attempts  token, {restart?} -> same shape; continues the attempt in
 *                                 progress, else starts one; restart drops the latest attempt
 *                                 first. 409 before a live test opens, 400 for a test without
 *                                 questions.
 * GET  /api/files/{name}        token -> the file's bytes from stubs/files/ (PDF notes), with its
 *                                 length; 404 for a missing file or a name with a path in it.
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
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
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
import java.io.File
import java.time.Instant

/** The course pages' data over the accounts of [data]. */
class CoursesStore(seed: JsonObject, private val data: StubData, private val clock: () -> Long) {

    private val startedAt = clock()
    private val tests: Map<String, JsonObject> =
        seed["tests"]?.jsonArray?.map { it.jsonObject }?.associateBy { it.str("id")!! } ?: emptyMap()

    private class Attempt(val id: String, var status: String, val live: Boolean)

    /** The attempts of each user, by test id; the last one is the current. */
    private val attempts = mutableMapOf<String, MutableMap<String, MutableList<Attempt>>>()
    private var attemptCount = 0

    /** A file the institute hands out (a PDF note) from stubs/files/. */
    fun file(token: String?, name: String): File {
        userId(token)
        val dir = File(seedFile().parentFile, "files")
        val file = File(dir, name)
        if (name.contains('/') || name.contains('\\') || name.startsWith(".") || !file.isFile) {
            throw StubError(404, "Not found", "This file is not available.")
        }
        return file
    }

    @Synchronized
    fun test(token: String?, testId: String): JsonObject {
        val user = userId(token)
        return testAnswer(user, testOf(testId))
    }

    @Synchronized
    fun startAttempt(token: String?, testId: String, body: JsonObject): JsonObject {
        val user = userId(token)
        val test = testOf(testId)
        if ((test["totalQuestions"] as? JsonPrimitive)?.intOrNull ?: 0 < 1) {
            throw StubError(400, "No questions", "This test has no questions yet.")
        }
        val now = clock()
        val live = test.bool("isLiveTest")
        if (live && now < at(test, "startsInMinutes")) {
            throw StubError(409, "Not started", "This test has not started yet.")
        }
        val list = attempts.getOrPut(user) { mutableMapOf() }.getOrPut(testId) { mutableListOf() }
        if ((body["restart"] as? JsonPrimitive)?.booleanOrNull == true) list.removeLastOrNull()
        if (list.lastOrNull()?.status != "in_progress") {
            attemptCount++
            list.add(Attempt("att-$attemptCount", "in_progress", live && now < at(test, "endsInMinutes")))
        }
        return testAnswer(user, test)
    }

    private fun testAnswer(user: String, test: JsonObject): JsonObject {
        val id = test.str("id")!!
        val attempt = attempts[user]?.get(id)?.lastOrNull()
        val live = test.bool("isLiveTest")
        return buildJsonObject {
            put("test", buildJsonObject {
                test.forEach { (k, v) ->
                    when (k) {
                        "startsInMinutes", "endsInMinutes", "resultInMinutes", "leaderboard" -> Unit
                        else -> put(k, v)
                    }
                }
                if (live) {
                    put("startDate", iso(at(test, "startsInMinutes")))
                    put("endDate", iso(at(test, "endsInMinutes")))
                    put("resultDate", iso(at(test, "resultInMinutes")))
                }
                put("isCompleted", attempt?.status == "completed")
            })
            if (attempt != null) {
                put("attempt", buildJsonObject {
                    put("id", attempt.id)
                    put("status", attempt.status)
                    put("live", attempt.live)
                })
            }
            put("isLeaderboardEnabled", test.bool("leaderboard"))
            put("serverTime", clock())
        }
    }

    private fun testOf(id: String): JsonObject =
        tests[id] ?: throw StubError(404, "Not found", "This test is not available.")

    private fun at(obj: JsonObject, key: String): Long =
        startedAt + ((obj[key] as? JsonPrimitive)?.longOrNull ?: 0L) * 60_000L

    private fun iso(millis: Long) = Instant.ofEpochMilli(millis).toString()

    /** The user of a valid session; StubData refuses a missing or expired token with 401. */
    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    companion object {
        /** stubs/courses.json: from the stub.coursesSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.coursesSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "courses.json")

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): CoursesStore =
            CoursesStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data, clock)
    }
}

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
private fun JsonObject.bool(key: String): Boolean = (this[key] as? JsonPrimitive)?.booleanOrNull == true

/** The course pages' endpoints, added to the stand-in's routing by BackendStub. */
fun Route.coursesRoutes(data: StubData) {
    val store = CoursesStore.load(data)
    get("/api/tests/{id}") { call.coursesAnswer(data) { token, _ -> store.test(token, call.parameters["id"]!!) } }
    get("/api/files/{name}") {
        val token = call.request.headers[HttpHeaders.Authorization]
            ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        try {
            val file = store.file(token, call.parameters["name"]!!)
            println("[stub] GET ${call.request.local.uri} -> 200")
            call.respondBytes(file.readBytes(), ContentType.Application.Pdf.takeIf { file.name.endsWith(".pdf") }
                ?: ContentType.Application.OctetStream)
        } catch (e: StubError) {
            println("[stub] GET ${call.request.local.uri} -> ${e.status}")
            call.respondText(data.errorBody(e.title, e.message ?: "").toString(), ContentType.Application.Json,
                HttpStatusCode.fromValue(e.status))
        }
    }
    post("/api/tests/{id}/attempts") {
        call.coursesAnswer(data) { token, body -> store.startAttempt(token, call.parameters["id"]!!, body) }
    }
    // Leaderboards, results, answers (stubs/src/stubs/Courses2Stub.kt).
    courses2Routes(data)
}

private suspend fun ApplicationCall.coursesAnswer(data: StubData, block: (String?, JsonObject) -> JsonElement) {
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
