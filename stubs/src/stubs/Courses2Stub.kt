/*
 * Part of the backend stand-in (stubs/): more of the course pages. Seeded from stubs/courses2.json
 * (test titles from stubs/courses.json); nothing is written back.
 *
 * GET /api/tests/{id}/leaderboard?cursor&limit  token -> {title, totalStudents, cached, myRank?,
 *                                  entries, nextCursor?}; ranked by score, then the shorter time;
 *                                  equal score and time share a rank; the user's row takes the score and
 *                                  time of a test finished in this run (not a practice attempt); 10 a
 *                                  page by default; 404 for a test without a leaderboard, 400 for a bad
 *                                  cursor.
 * GET /api/results?cursor&limit    token -> {summary, attempts, nextCursor?}; the user's attempts
 *                                  (the seeded ones and those finished in this run), newest first,
 *                                  5 a page by default; a result whose date is still to come is
 *                                  pending and left out of the summary figures.
 * GET /api/tests/{id}/answers/{n}  token -> question n of the test with the user's answer marked
 *                                  (the attempt finished in this run, else the seeded one)
 *                                  (status correct / incorrect / skipped, score with negative
 *                                  marks); 404 for an unknown test or question, 403 when the user
 *                                  has not taken the test.
 * 401 without a valid session token (the session rules are StubData's).
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.io.File
import java.time.Instant

/** More of the course pages' data over the accounts of [data]. */
class Courses2Store(
    seed: JsonObject,
    private val testTitles: Map<String, String>,
    private val data: StubData,
    private val clock: () -> Long,
) {

    private val startedAt = clock()
    private val leaderboards: Map<String, List<JsonObject>> =
        seed["leaderboards"]?.jsonObject?.mapValues { (_, v) -> v.jsonArray.map { it.jsonObject } } ?: emptyMap()
    private val results: Map<String, List<JsonObject>> =
        seed["results"]?.jsonObject?.mapValues { (_, v) -> v.jsonArray.map { it.jsonObject } } ?: emptyMap()
    private val questions: Map<String, List<JsonObject>> =
        seed["questions"]?.jsonObject?.mapValues { (_, v) -> v.jsonArray.map { it.jsonObject } } ?: emptyMap()
    private val answers: Map<String, JsonObject> =
        seed["answers"]?.jsonObject?.mapValues { (_, v) -> v.jsonObject } ?: emptyMap()

    /** The user's answers of a test finished in this run (CoursesStore), over the seed's. */
    var finishedAnswers: (user: String, testId: String) -> JsonObject? = { _, _ -> null }
    /** The user's attempts finished in this run (CoursesStore.finishedAttempts), listed with the seeded results. */
    var runAttempts: (token: String?) -> List<JsonObject> = { emptyList() }

    // ---- leaderboards ----

    @Synchronized
    fun leaderboard(token: String?, testId: String, cursor: String?, limit: Int?): JsonObject {
        val user = userId(token)
        // The user's attempt finished in this run; a practice one (begun after a live test closed) does not rank.
        val run = runAttempts(token).lastOrNull { it.str("testId") == testId && it["practice"] == null }
        // A test without seeded rows that the user finished in this run ranks that attempt alone.
        val seeded = leaderboards[testId] ?: emptyList<JsonObject>().takeIf { run != null }
            ?: throw StubError(404, "Not found", "This test has no leaderboard.")
        // A test finished in this run ranks the user by that score.
        val mine = run?.let { r -> r.num("maxScore")?.takeIf { it > 0.0 }?.let { (r.num("score") ?: 0.0) * 100.0 / it } }
        val rows = if (mine == null) seeded else seeded.filter { it.str("id") != user } + buildJsonObject {
            put("id", user)
            put("name", (data.profile(token)["fullName"] as? JsonPrimitive)?.contentOrNull ?: "")
            put("icon", "")
            put("score", mine)
            // The time of the attempt finished in this run.
            run?.get("durationSeconds")?.let { put("duration", it) }
        }
        val sorted = rows.sortedWith(compareByDescending<JsonObject> { it.num("score") ?: 0.0 }
            .thenBy { it.num("duration") ?: Double.MAX_VALUE })
        val ranked = sorted.mapIndexed { index, row ->
            // Standard competition ranking: a row equal to the one before it takes that row's rank.
            var rank = index + 1
            var i = index
            while (i > 0 && sorted[i - 1].num("score") == row.num("score") &&
                sorted[i - 1].num("duration") == row.num("duration")
            ) {
                i--
                rank = i + 1
            }
            JsonObject(row + ("rank" to JsonPrimitive(rank)))
        }
        val (page, next) = page(ranked, cursor, limit ?: 10)
        return buildJsonObject {
            testTitles[testId]?.let { put("title", it) }
            put("totalStudents", ranked.size)
            put("cached", false)
            ranked.firstOrNull { it.str("id") == user }?.let { put("myRank", it) }
            put("entries", JsonArray(page))
            next?.let { put("nextCursor", it) }
        }
    }

    // ---- results ----

    @Synchronized
    fun results(token: String?, cursor: String?, limit: Int?): JsonObject {
        val user = userId(token)
        val now = clock()
        val attempts = (results[user].orEmpty() + runAttempts(token))
            .map { attemptOf(it, now) }
            .sortedByDescending { it.str("takenAt") }
        val declared = attempts.filter { it["pending"] != JsonPrimitive(true) }
        val (page, next) = page(attempts, cursor, limit ?: 5)
        val weekAgo = Instant.ofEpochMilli(now - 7L * DAY).toString()
        val percents = declared.mapNotNull { it.num("percent") }
        return buildJsonObject {
            if (attempts.isNotEmpty()) {
                put("summary", buildJsonObject {
                    put("testsTaken", attempts.size)
                    put("takenThisWeek", attempts.count { (it.str("takenAt") ?: "") >= weekAgo })
                    if (percents.isNotEmpty()) {
                        put("averagePercent", percents.average())
                        put("bestPercent", percents.max())
                    }
                    put("passedCount", declared.count { it["passed"] == JsonPrimitive(true) })
                    put("failedCount", declared.count { it["passed"] == JsonPrimitive(false) })
                    put("declaredCount", declared.size)
                    put("timeSpentSeconds", attempts.sumOf { (it["durationSeconds"] as? JsonPrimitive)?.longOrNull ?: 0L })
                    // The last eight declared results, oldest first.
                    put("trend", buildJsonArray {
                        declared.take(8).reversed().forEach { a ->
                            a.num("percent")?.let { add(buildJsonObject { put("percent", it) }) }
                        }
                    })
                })
            }
            put("attempts", JsonArray(page))
            next?.let { put("nextCursor", it) }
        }
    }

    private fun attemptOf(seed: JsonObject, now: Long): JsonObject = buildJsonObject {
        put("id", seed.str("id"))
        put("testId", seed.str("testId"))
        put("title", seed.str("title") ?: "")
        put("topic", seed.str("topic") ?: "")
        put("takenAt", iso(seed.num("takenAtMillis")?.toLong() ?: (startedAt - ((seed.num("takenDaysAgo") ?: 0.0) * DAY).toLong())))
        seed["durationSeconds"]?.let { put("durationSeconds", it) }
        val resultAt = seed.num("resultAtMillis")?.toLong() ?: seed.num("resultInMinutes")?.let { startedAt + (it * 60_000).toLong() }
        val pending = resultAt != null && now < resultAt
        resultAt?.let { put("resultDate", iso(it)) }
        put("pending", pending)
        if (!pending) {
            val score = seed.num("score")
            val max = seed.num("maxScore")
            score?.let { put("score", it) }
            max?.let { put("maxScore", it) }
            if (score != null && max != null && max > 0.0) put("percent", score * 100.0 / max)
            seed.num("passMark")?.let { mark -> if (score != null) put("passed", score >= mark) }
        }
    }

    // ---- answers ----

    @Synchronized
    fun answer(token: String?, testId: String, number: Int?): JsonObject {
        val user = userId(token)
        val list = questions[testId] ?: throw StubError(404, "Not found", "This test is not available.")
        val question = list.firstOrNull { it.num("number")?.toInt() == number }
            ?: throw StubError(404, "Not found", "This question is not in the test.")
        val given = finishedAnswers(user, testId) ?: answers[user]?.get(testId)?.jsonObject
            ?: throw StubError(403, "Not taken", "You have not taken this test.")
        val answer = given[number.toString()]
        val type = question.str("type")
        val options = question["options"]?.jsonArray?.map { it.jsonObject }.orEmpty()
        val picked = (answer as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }?.toSet().orEmpty()
        val typed = (answer as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
        val skipped = if (type == "fill_blank") typed.isNullOrBlank() else picked.isEmpty()
        val correct = !skipped && if (type == "fill_blank") {
            typed!!.trim().equals(question.str("correctAnswer")?.trim(), ignoreCase = true)
        } else {
            picked == options.filter { it["correct"] == JsonPrimitive(true) }.mapNotNull { it.str("value") }.toSet()
        }
        val marks = question.num("marks") ?: 0.0
        val negative = question.num("negativeMarks") ?: 0.0
        return buildJsonObject {
            put("questionNumber", number)
            put("type", type)
            put("questionText", question.str("questionText"))
            question.str("imageUrl")?.let { put("imageUrl", it) }
            put("marks", marks)
            put("negativeMarks", negative)
            put("status", if (skipped) "skipped" else if (correct) "correct" else "incorrect")
            put("isCorrect", correct)
            put("score", if (skipped) 0.0 else if (correct) marks else -negative)
            if (type == "fill_blank") {
                typed?.let { put("userAnswer", it) }
                put("correctAnswer", question.str("correctAnswer"))
            } else {
                put("options", buildJsonArray {
                    options.forEach { o ->
                        add(buildJsonObject {
                            put("value", o.str("value"))
                            put("text", o.str("text"))
                            o.str("imageUrl")?.let { put("imageUrl", it) }
                            put("isSelected", o.str("value") in picked)
                            put("isCorrect", o["correct"] == JsonPrimitive(true))
                        })
                    }
                })
            }
            question.str("explanation")?.let { put("explanation", it) }
            question.str("explanationImageUrl")?.let { put("explanationImageUrl", it) }
        }
    }

    // ---- helpers ----

    /** A page of [rows] after the offset in [cursor]; the next cursor is null on the last page. */
    private fun page(rows: List<JsonObject>, cursor: String?, limit: Int): Pair<List<JsonObject>, String?> {
        val from = if (cursor == null) 0 else cursor.toIntOrNull()?.takeIf { it in 0..rows.size }
            ?: throw StubError(400, "Bad request", "The page cursor is not valid.")
        val size = limit.coerceIn(1, 50)
        val to = minOf(rows.size, from + size)
        return rows.subList(from, to) to (if (to < rows.size) to.toString() else null)
    }

    private fun iso(millis: Long) = Instant.ofEpochMilli(millis).toString()

    /** The user of a valid session; StubData refuses a missing or expired token with 401. */
    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    companion object {
        private const val DAY = 86_400_000L

        /** stubs/courses2.json: from the stub.courses2Seed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.courses2Seed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "courses2.json")

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): Courses2Store {
            val tests = (Json.parseToJsonElement(CoursesStore.seedFile().readText()) as JsonObject)["tests"]
                ?.jsonArray?.map { it.jsonObject }.orEmpty()
            val titles = tests.mapNotNull { t -> t.str("id")?.let { id -> t.str("title")?.let { id to it } } }.toMap()
            return Courses2Store(Json.parseToJsonElement(seedFile().readText()) as JsonObject, titles, data, clock)
        }
    }
}

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
private fun JsonObject.num(key: String): Double? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.doubleOrNull

/** More of the course pages' endpoints, added to the stand-in's routing with coursesRoutes. */
fun Route.courses2Routes(data: StubData, courses: CoursesStore? = null) {
    val store = Courses2Store.load(data)
    courses?.let { c -> store.finishedAnswers = c::finishedAnswers; store.runAttempts = c::finishedAttempts }
    get("/api/tests/{id}/leaderboard") {
        call.courses2Answer(data) { token ->
            store.leaderboard(token, call.parameters["id"]!!, call.request.queryParameters["cursor"],
                call.request.queryParameters["limit"]?.toIntOrNull())
        }
    }
    get("/api/results") {
        call.courses2Answer(data) { token ->
            store.results(token, call.request.queryParameters["cursor"], call.request.queryParameters["limit"]?.toIntOrNull())
        }
    }
    get("/api/tests/{id}/answers/{number}") {
        call.courses2Answer(data) { token ->
            store.answer(token, call.parameters["id"]!!, call.parameters["number"]?.toIntOrNull())
        }
    }
}

private suspend fun ApplicationCall.courses2Answer(data: StubData, block: (String?) -> JsonElement) {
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
