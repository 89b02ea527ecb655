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
 *                                 questions, 403 for a test of a course the user has not bought.
 * GET  /api/tests/{id}/paper      token -> {testId, attemptId, title, practiceMode, questions} of the attempt in
 *                                 progress, without the right answers; 404 without one (a subjective
 *                                 test's first opening starts it; 409 once its file is handed in).
 * POST /api/tests/{id}/attempts/{attemptId}/submit  token, {answers: {number: [values] | text}}
 *                                 -> {testId, attemptId, title}; stores the answers and finishes the
 *                                 attempt; 404 for an unknown attempt, 409 for a finished one.
 * POST /api/tests/{id}/attempts/{attemptId}/file  token, {fileName, content: base64 PDF} -> {testId,
 *                                 attemptId, title}; a subjective test's answer file; finishes the
 *                                 attempt; 400 for another test type or a file that is not a PDF.
 * GET  /api/tests/{id}/score?attemptId  token -> {testId, attemptId, title, score, maxScore, percent,
 *                                 correctCount, incorrectCount, skippedCount, isLeaderboardEnabled,
 *                                 answers}; scored from the attempt's answers against the questions
 *                                 (stubs/courses2.json): marks for a right answer, minus the negative
 *                                 marks for a wrong one, nothing for a skipped one. Without attemptId
 *                                 the user's latest finished attempt (this run's, else the seeded); 404 for an unknown test or
 *                                 attempt, 409 for an attempt still in progress.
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
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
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

/** The course pages' data over the accounts of [data]. */
class CoursesStore(
    seed: JsonObject,
    private val data: StubData,
    private val clock: () -> Long,
    answersSeed: JsonObject = JsonObject(emptyMap()),
) {

    private val startedAt = clock()
    private val tests: MutableMap<String, JsonObject> =
        seed["tests"]?.jsonArray?.map { it.jsonObject }?.associateBy { it.str("id")!! }.orEmpty().toMutableMap()

    /** A learn area's practice test by id (LearnStore.courseTest): the test and its questions with their right options. */
    var learnTest: (String) -> Pair<JsonObject, List<JsonObject>>? = { null }

    /** Told of each hand-in (user, test id, percent), so the learn area's list shows the attempt (LearnStore.handedIn). */
    var handedIn: (String, String, Double) -> Unit = { _, _, _ -> }

    private class Attempt(
        val id: String, var status: String, val live: Boolean, var answers: JsonObject? = null,
        val startedAt: Long = 0L, var finishedAt: Long = 0L,
    )

    /** Questions with their right answers by test, the finished attempts and their answers by user. */
    private val questions: MutableMap<String, List<JsonObject>> =
        answersSeed["questions"]?.jsonObject?.mapValues { (_, v) -> v.jsonArray.map { it.jsonObject } }.orEmpty().toMutableMap()
    private val finished: Map<String, List<JsonObject>> =
        answersSeed["results"]?.jsonObject?.mapValues { (_, v) -> v.jsonArray.map { it.jsonObject } } ?: emptyMap()
    private val givenAnswers: Map<String, JsonObject> =
        answersSeed["answers"]?.jsonObject?.mapValues { (_, v) -> v.jsonObject } ?: emptyMap()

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

    /** Whether a user owns a course (the search's purchases): a test of a course not bought does not start. */
    var owns: (user: String, courseId: String) -> Boolean = { _, _ -> true }

    @Synchronized
    fun startAttempt(token: String?, testId: String, body: JsonObject): JsonObject {
        val user = userId(token)
        val test = testOf(testId)
        test.str("courseId")?.let {
            if (!owns(user, it)) throw StubError(403, "Enroll to continue", "This test opens once you are enrolled in its course.")
        }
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
            list.add(Attempt("att-$attemptCount", "in_progress", live && now < at(test, "endsInMinutes"), startedAt = now))
        }
        return testAnswer(user, test)
    }

    /** The questions of the user's attempt in progress, without their right answers. */
    @Synchronized
    fun paper(token: String?, testId: String): JsonObject {
        val user = userId(token)
        val test = testOf(testId)
        // A subjective paper opens straight from its instructions ("View & Submit Answer"), which
        // begin no attempt: the first opening begins it.
        if (test.str("testType") == "SUBJECTIVE" && attempts[user]?.get(testId).isNullOrEmpty()) {
            startAttempt(token, testId, JsonObject(emptyMap()))
        } else if (test.str("testType") == "SUBJECTIVE" && attempts[user]?.get(testId)?.last()?.status == "completed") {
            throw StubError(409, "Submitted", "Your answer file is handed in. The result comes once it is marked.")
        }
        val attempt = attempts[user]?.get(testId)?.lastOrNull()?.takeIf { it.status == "in_progress" }
            ?: throw StubError(404, "Not found", "Start the test first.")
        return buildJsonObject {
            put("testId", testId)
            put("attemptId", attempt.id)
            put("title", test.str("title"))
            // An attempt at a live test begun after it closed is a practice attempt.
            put("practiceMode", test.bool("isLiveTest") && !attempt.live)
            put("questions", JsonArray(questions[testId].orEmpty().sortedBy { it.num("number") ?: 0.0 }.map { q ->
                buildJsonObject {
                    q.forEach { (k, v) ->
                        when (k) {
                            "correctAnswer", "explanation", "explanationImageUrl" -> Unit
                            "options" -> put(k, JsonArray(v.jsonArray.map { o -> JsonObject(o.jsonObject - "correct") }))
                            else -> put(k, v)
                        }
                    }
                }
            }))
        }
    }

    /** Stores the answers of the attempt in progress and finishes it. */
    @Synchronized
    fun submit(token: String?, testId: String, attemptId: String, body: JsonObject): JsonObject {
        val user = userId(token)
        val test = testOf(testId)
        val attempt = attempts[user]?.get(testId)?.firstOrNull { it.id == attemptId }
            ?: throw StubError(404, "Not found", "This attempt is not available.")
        if (attempt.status != "in_progress") throw StubError(409, "Submitted", "This attempt is already submitted.")
        attempt.answers = body["answers"] as? JsonObject ?: JsonObject(emptyMap())
        attempt.status = "completed"
        attempt.finishedAt = clock()
        handedIn(user, testId, score(token, testId, attempt.id).num("percent") ?: 0.0)
        return buildJsonObject {
            put("testId", testId)
            put("attemptId", attempt.id)
            put("title", test.str("title"))
        }
    }

    /** Stores the answer file (a PDF, base64 in "content") of a subjective attempt in progress and finishes it. */
    @Synchronized
    fun submitFile(token: String?, testId: String, attemptId: String, body: JsonObject): JsonObject {
        val user = userId(token)
        val test = testOf(testId)
        if (test.str("testType") != "SUBJECTIVE") throw StubError(400, "Bad request", "This test is answered in the app.")
        val attempt = attempts[user]?.get(testId)?.firstOrNull { it.id == attemptId }
            ?: throw StubError(404, "Not found", "This attempt is not available.")
        if (attempt.status != "in_progress") throw StubError(409, "Submitted", "This attempt is already submitted.")
        val name = body.str("fileName").orEmpty()
        val bytes = runCatching { java.util.Base64.getDecoder().decode(body.str("content").orEmpty()) }.getOrNull()
        if (!name.endsWith(".pdf", ignoreCase = true) || bytes == null || !String(bytes.take(4).toByteArray()).startsWith("%PDF")) {
            throw StubError(400, "Not a PDF", "Upload your answers as one PDF file.")
        }
        attempt.answers = buildJsonObject { put("fileName", name); put("size", bytes.size) }
        attempt.status = "completed"
        attempt.finishedAt = clock()
        return buildJsonObject {
            put("testId", testId)
            put("attemptId", attempt.id)
            put("title", test.str("title"))
        }
    }

    /** The home card's state of [user]'s latest attempt of the test: "in_progress", "done" once handed in, or null. */
    @Synchronized
    fun attemptStatus(user: String, testId: String): String? =
        when (attempts[user]?.get(testId)?.lastOrNull()?.status) {
            "in_progress" -> "in_progress"
            "completed" -> "done"
            else -> null
        }

    /** The answers of [user]'s latest attempt of the test finished in this run, or null. */
    @Synchronized
    fun finishedAnswers(user: String, testId: String): JsonObject? =
        attempts[user]?.get(testId)?.lastOrNull { it.status == "completed" }?.answers

    /**
     * The user's answers (the score's "yourAnswer") of their latest attempt of the test finished in
     * this run, by question number, null for a skipped question; null when none was finished in this run.
     */
    @Synchronized
    fun finishedAnswerTexts(token: String?, testId: String): Map<String, String?>? {
        if (finishedAnswers(userId(token), testId) == null) return null
        return score(token, testId, null)["answers"]!!.jsonArray.map { it.jsonObject }
            .associate { it.str("questionNumber")!! to it.str("yourAnswer") }
    }

    /**
     * The user's attempts finished in this run as rows of the results' seed (Courses2Store.results lists
     * them with the seeded ones): a live attempt waits for the test's result date, a subjective one has no score,
     * and one begun after a live test closed is marked practice (it does not rank).
     */
    @Synchronized
    fun finishedAttempts(token: String?): List<JsonObject> =
        attempts[userId(token)].orEmpty().flatMap { (testId, list) ->
            val test = testOf(testId)
            list.filter { it.status == "completed" }.map { a ->
                buildJsonObject {
                    put("id", a.id)
                    put("testId", testId)
                    put("title", test.str("title"))
                    put("takenAtMillis", a.finishedAt)
                    put("durationSeconds", (a.finishedAt - a.startedAt) / 1000)
                    if (a.live) put("resultAtMillis", at(test, "resultInMinutes"))
                    if (test.bool("isLiveTest") && !a.live) put("practice", true)
                    if (test.str("testType") != "SUBJECTIVE") score(token, testId, a.id).let {
                        put("score", it["score"]!!)
                        put("maxScore", it["maxScore"]!!)
                    }
                }
            }
        }

    /** The score of [attemptId] (or of the latest finished attempt) of the test, from its answers. */
    @Synchronized
    fun score(token: String?, testId: String, attemptId: String?): JsonObject {
        val user = userId(token)
        val seeded = finished[user].orEmpty().filter { it.str("testId") == testId }
        // A seeded result of a test no longer offered keeps its own figures, with no answers to list.
        if (testId !in tests) seeded.firstOrNull { it.str("id") == attemptId }?.let { r ->
            val max = r.num("maxScore") ?: 0.0
            return buildJsonObject {
                put("testId", testId)
                put("attemptId", attemptId)
                put("title", r.str("title"))
                put("score", r.num("score") ?: 0.0)
                put("maxScore", max)
                put("percent", if (max > 0.0) (r.num("score") ?: 0.0) * 100.0 / max else 0.0)
            }
        }
        val test = testOf(testId)
        val running = attempts[user]?.get(testId).orEmpty()
        if (attemptId != null && seeded.none { it.str("id") == attemptId }) {
            val attempt = running.firstOrNull { it.id == attemptId }
                ?: throw StubError(404, "Not found", "This attempt is not available.")
            if (attempt.status == "in_progress") throw StubError(409, "Not submitted", "This attempt is not submitted yet.")
        }
        val id = attemptId ?: running.lastOrNull { it.status == "completed" }?.id ?: seeded.firstOrNull()?.str("id")
            ?: throw StubError(404, "Not found", "You have not finished this test.")
        val given = running.firstOrNull { it.id == id }?.answers
            ?: givenAnswers[user]?.get(testId) as? JsonObject ?: JsonObject(emptyMap())
        var score = 0.0
        var maxScore = 0.0
        var right = 0
        var wrong = 0
        var skipped = 0
        val rows = questions[testId].orEmpty().sortedBy { it.num("number") ?: 0.0 }.map { q ->
            val number = q.num("number")?.toInt() ?: 0
            val type = q.str("type")
            val options = q["options"]?.jsonArray?.map { it.jsonObject }.orEmpty()
            val answer = given[number.toString()]
            val picked = (answer as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }?.toSet().orEmpty()
            val typed = (answer as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
            val isSkipped = if (type == "fill_blank") typed.isNullOrBlank() else picked.isEmpty()
            val correctValues = options.filter { it.bool("correct") }.mapNotNull { it.str("value") }.toSet()
            val isCorrect = !isSkipped && if (type == "fill_blank") {
                typed!!.trim().equals(q.str("correctAnswer")?.trim(), ignoreCase = true)
            } else {
                picked == correctValues
            }
            val marks = q.num("marks") ?: 0.0
            maxScore += marks
            when {
                isSkipped -> skipped++
                isCorrect -> { right++; score += marks }
                else -> { wrong++; score -= q.num("negativeMarks") ?: 0.0 }
            }
            fun texts(values: Set<String>) =
                options.filter { it.str("value") in values }.mapNotNull { it.str("text") }.joinToString(", ")
            buildJsonObject {
                put("questionId", q.str("id") ?: "$testId-q$number")
                put("questionNumber", number.toString())
                put("question", q.str("questionText") ?: "")
                if (!isSkipped) put("yourAnswer", if (type == "fill_blank") typed else texts(picked))
                put("correctAnswer", if (type == "fill_blank") q.str("correctAnswer") ?: "" else texts(correctValues))
                put("isCorrect", isCorrect)
                q.str("solutionVideoId")?.let { put("solutionVideoId", it) }
            }
        }
        return buildJsonObject {
            put("testId", testId)
            put("attemptId", id)
            put("title", test.str("title"))
            put("score", score)
            put("maxScore", maxScore)
            put("percent", if (maxScore > 0.0) score * 100.0 / maxScore else 0.0)
            put("correctCount", right)
            put("incorrectCount", wrong)
            put("skippedCount", skipped)
            put("isLeaderboardEnabled", test.bool("leaderboard"))
            put("answers", JsonArray(rows))
        }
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
                if (test.str("testType") == "SUBJECTIVE" && attempt?.status == "completed") put("submissionStatus", "submitted")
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
        tests[id] ?: learnTest(id)?.let { (test, rows) -> questions[id] = rows; tests[id] = test; test }
            ?: throw StubError(404, "Not found", "This test is not available.")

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

        /** The questions, finished attempts and answers come from stubs/courses2.json (Courses2Store's seed). */
        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): CoursesStore =
            CoursesStore(
                Json.parseToJsonElement(seedFile().readText()) as JsonObject, data, clock,
                Courses2Store.seedFile().takeIf { it.isFile }
                    ?.let { Json.parseToJsonElement(it.readText()) as JsonObject } ?: JsonObject(emptyMap()),
            )
    }
}

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
private fun JsonObject.bool(key: String): Boolean = (this[key] as? JsonPrimitive)?.booleanOrNull == true
private fun JsonObject.num(key: String): Double? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.doubleOrNull

/** The course pages' endpoints, added to the stand-in's routing by BackendStub. */
fun Route.coursesRoutes(data: StubData): CoursesStore {
    val store = CoursesStore.load(data, data.clock)
    store.owns = SearchStore.load(data)::owns
    get("/api/tests/{id}") { call.coursesAnswer(data) { token, _ -> store.test(token, call.parameters["id"]!!) } }
    get("/api/tests/{id}/paper") { call.coursesAnswer(data) { token, _ -> store.paper(token, call.parameters["id"]!!) } }
    post("/api/tests/{id}/attempts/{attemptId}/submit") {
        call.coursesAnswer(data) { token, body ->
            store.submit(token, call.parameters["id"]!!, call.parameters["attemptId"]!!, body)
        }
    }
    post("/api/tests/{id}/attempts/{attemptId}/file") {
        call.coursesAnswer(data) { token, body ->
            store.submitFile(token, call.parameters["id"]!!, call.parameters["attemptId"]!!, body)
        }
    }
    get("/api/tests/{id}/score") {
        call.coursesAnswer(data) { token, _ ->
            store.score(token, call.parameters["id"]!!, call.request.queryParameters["attemptId"])
        }
    }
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
    courses2Routes(data, store)
    return store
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
