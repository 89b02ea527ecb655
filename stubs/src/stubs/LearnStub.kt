/*
 * Part of the backend stand-in (stubs/): the learn area (daily questions, today's test, practice
 * tests, progress by chapter). Seeded from stubs/learn.json (question bank with the right options,
 * settings, some users' earlier tests, answers by chapter and streak); answers and new tests live
 * in memory only. Days are UTC days of the stand-in's clock.
 *
 * GET  /api/learn/home            token -> {enabled, settings: {dailyTest: {enabled, questionsPerTest}},
 *                                  test?, canOpen}; test is today's test once made.
 * GET  /api/learn/daily           token -> {day, enabled, questions: [{id, text, chapterId, options}],
 *                                  answers: [result], streak}; the day's set is chosen on the first
 *                                  call of the day: questions not answered before, from the chapters
 *                                  the user knows least (never practised first).
 * POST /api/learn/daily/answers   token, {questionId, options, seconds} -> {result: {questionId,
 *                                  options, correct, correctOptions, explanation}, streak}; 400 no
 *                                  option or an option the question has not, 404 a question not in
 *                                  today's set, 409 already answered. The first answer of a day
 *                                  continues the streak (or starts it again after a missed day).
 * POST /api/learn/today-test      token -> {testId, runnerPath, attemptId, title, questionCount,
 *                                  attemptCount, scorePercent?}; made once a day (source "daily").
 * GET  /api/learn/tests           token, ?after=<lastId>&limit= (10, at most 50) -> {tests: [{id,
 *                                  title, lastId, source, questionCount, minutes (seconds),
 *                                  practiceMode, attempts, percent?}], hasMore}; newest first;
 *                                  404 unknown after.
 * POST /api/learn/tests           token, {fromTestId?, chapterIds?} -> {test}; fresh questions from
 *                                  the chapters of fromTestId ("retake"), else from chapterIds
 *                                  ("card"), else from the weakest chapters ("weak"); 404 unknown
 *                                  test, 400 unknown chapter.
 * GET  /api/learn/progress        token, ?courseId= -> {courses: [{id, title, chapters: [{id, title,
 *                                  answered, correct, mastery?}]}]}; 404 unknown course.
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
import java.time.LocalDate
import java.time.ZoneOffset

/** The question bank and each user's learning, over the accounts of [data]. */
class LearnStore(seed: JsonObject, private val data: StubData, private val clock: () -> Long) {

    private class Chapter(val id: String, val title: String, val courseId: String)
    private class Course(val id: String, val title: String, val chapters: List<Chapter>)
    private class Question(val id: String, val chapterId: String, val json: JsonObject, val answer: Set<String>, val explanation: String?)

    private class TestRec(
        val id: String, val title: String, val source: String, val chapterIds: List<String>,
        val questionIds: List<String>, val practiceMode: Boolean, var attempts: Int, var percent: Double?,
        val createdAt: Long,
    )

    private class DailySet(val questionIds: List<String>, val answers: LinkedHashMap<String, JsonObject> = LinkedHashMap())

    private class Learner {
        val stats = mutableMapOf<String, IntArray>()
        val answered = mutableSetOf<String>()
        val tests = mutableListOf<TestRec>()
        val daily = mutableMapOf<LocalDate, DailySet>()
        val todayTests = mutableMapOf<LocalDate, Pair<String, String>>()
        var streak = 0
        var lastActive: LocalDate? = null
    }

    private val settings: JsonObject = seed["settings"]?.jsonObject ?: JsonObject(emptyMap())
    private val enabled = settings.bool("enabled") ?: true
    private val dailyCount = settings.int("dailyQuestions") ?: 3
    private val dailyTest: JsonObject = settings["dailyTest"]?.jsonObject ?: JsonObject(emptyMap())
    private val perTest = dailyTest.int("questionsPerTest") ?: 10
    private val secondsPerQuestion = dailyTest.int("secondsPerQuestion") ?: 60

    private val courses: List<Course> = seed["courses"]?.jsonArray?.map { c ->
        val course = c.jsonObject
        val id = course.str("id")!!
        Course(id, course.str("title").orEmpty(), course["chapters"]?.jsonArray?.map {
            Chapter(it.jsonObject.str("id")!!, it.jsonObject.str("title").orEmpty(), id)
        } ?: emptyList())
    } ?: emptyList()
    private val chapters: Map<String, Chapter> = courses.flatMap { it.chapters }.associateBy { it.id }

    private val questions: List<Question> = seed["questions"]?.jsonArray?.map { q ->
        val o = q.jsonObject
        Question(
            o.str("id")!!, o.str("chapterId")!!,
            buildJsonObject { o.filterKeys { it != "answer" && it != "explanation" }.forEach { (k, v) -> put(k, v) } },
            o["answer"]?.jsonArray?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }?.toSet() ?: emptySet(),
            o.str("explanation"),
        )
    } ?: emptyList()
    private val questionById = questions.associateBy { it.id }

    private val learners = mutableMapOf<String, Learner>()
    private val userSeeds: JsonObject = seed["users"]?.jsonObject ?: JsonObject(emptyMap())
    private var nextTest = 1
    private var nextAttempt = 1

    @Synchronized
    fun home(token: String?): JsonObject {
        val learner = learner(token)
        val today = today()
        return buildJsonObject {
            put("enabled", enabled)
            put("settings", buildJsonObject {
                put("dailyTest", buildJsonObject {
                    put("enabled", dailyTest.bool("enabled") ?: true)
                    put("questionsPerTest", perTest)
                })
            })
            put("test", learner.todayTests[today]?.let { (testId, attemptId) -> todayJson(learner, testId, attemptId) } ?: JsonNull)
            put("canOpen", enabled && (dailyTest.bool("enabled") ?: true) && questions.isNotEmpty())
        }
    }

    @Synchronized
    fun daily(token: String?): JsonObject {
        val learner = learner(token)
        val today = today()
        val set = learner.daily.getOrPut(today) {
            val earlier = learner.daily.values.flatMap { it.questionIds }.toSet()
            DailySet(pick(learner, chapters.keys, dailyCount, avoid = learner.answered + earlier).map { it.id })
        }
        return buildJsonObject {
            put("day", today.toString())
            put("enabled", enabled)
            put("questions", JsonArray(set.questionIds.mapNotNull { questionById[it]?.json }))
            put("answers", JsonArray(set.answers.values.toList()))
            put("streak", currentStreak(learner, today))
        }
    }

    @Synchronized
    fun answer(token: String?, body: JsonObject): JsonObject {
        val learner = learner(token)
        val today = today()
        val questionId = body.str("questionId") ?: throw StubError(400, "Check your answer", "Say which question this answers.")
        val set = learner.daily[today]
        if (set == null || questionId !in set.questionIds) {
            throw StubError(404, "Not today's question", "This question is not in today's set.")
        }
        if (set.answers.containsKey(questionId)) {
            throw StubError(409, "Already answered", "You have answered this question today.")
        }
        val question = questionById.getValue(questionId)
        val chosen = body["options"]?.jsonArray?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()
        val letters = question.json["options"]?.jsonArray?.mapNotNull { it.jsonObject.str("id") }?.toSet() ?: emptySet()
        if (chosen.isEmpty() || chosen.any { it !in letters }) {
            throw StubError(400, "Check your answer", "Choose one of the question's options.")
        }
        val correct = chosen.toSet() == question.answer
        val result = buildJsonObject {
            put("questionId", questionId)
            put("options", JsonArray(chosen.map(::JsonPrimitive)))
            put("correct", correct)
            put("correctOptions", JsonArray(question.answer.sorted().map(::JsonPrimitive)))
            question.explanation?.let { put("explanation", it) }
        }
        set.answers[questionId] = result
        learner.answered += questionId
        val stat = learner.stats.getOrPut(question.chapterId) { IntArray(2) }
        stat[0]++
        if (correct) stat[1]++
        // The first answer of a day continues yesterday's streak, or starts a new one.
        if (learner.lastActive != today) {
            learner.streak = if (learner.lastActive == today.minusDays(1)) learner.streak + 1 else 1
            learner.lastActive = today
        }
        return buildJsonObject {
            put("result", result)
            put("streak", learner.streak)
        }
    }

    @Synchronized
    fun todayTest(token: String?): JsonObject {
        val learner = learner(token)
        if (!enabled || dailyTest.bool("enabled") == false) {
            throw StubError(403, "Not available", "Today's test is switched off.")
        }
        val today = today()
        val (testId, attemptId) = learner.todayTests.getOrPut(today) {
            val picked = pick(learner, chapters.keys, perTest, avoid = emptySet())
            if (picked.isEmpty()) throw StubError(400, "No questions", "There are no questions to make a test from.")
            val test = newTest(learner, "Today's test", "daily", picked, practiceMode = false)
            test.id to "att-" + (nextAttempt++)
        }
        return todayJson(learner, testId, attemptId)
    }

    @Synchronized
    fun tests(token: String?, after: String?, limit: Int?): JsonObject {
        val learner = learner(token)
        val sorted = learner.tests.sortedWith(compareByDescending<TestRec> { it.createdAt }.thenByDescending { it.id })
        val start = if (after == null) 0 else {
            val index = sorted.indexOfFirst { it.id == after }
            if (index < 0) throw StubError(404, "Not found", "That test is not in your list.")
            index + 1
        }
        val size = (limit ?: 10).coerceIn(1, 50)
        val page = sorted.drop(start).take(size)
        return buildJsonObject {
            put("tests", JsonArray(page.map(::testJson)))
            put("hasMore", start + page.size < sorted.size)
        }
    }

    @Synchronized
    fun makeTest(token: String?, body: JsonObject): JsonObject {
        val learner = learner(token)
        val fromTestId = body.str("fromTestId")
        val chosen = body["chapterIds"]?.let { it as? JsonArray }?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()
        val test = when {
            fromTestId != null -> {
                val from = learner.tests.firstOrNull { it.id == fromTestId }
                    ?: throw StubError(404, "Not found", "That test is not in your list.")
                val picked = pick(learner, from.chapterIds.toSet(), perTest, avoid = from.questionIds.toSet())
                newTest(learner, from.title, "retake", picked, from.practiceMode)
            }
            chosen.isNotEmpty() -> {
                chosen.firstOrNull { it !in chapters }?.let {
                    throw StubError(400, "Check your chapters", "There is no chapter $it.")
                }
                val picked = pick(learner, chosen.toSet(), perTest, avoid = emptySet())
                newTest(learner, chosen.joinToString(", ") { chapters.getValue(it).title }, "card", picked, practiceMode = true)
            }
            else -> {
                val weakest = rankedChapters(learner, chapters.keys).take(2)
                val picked = pick(learner, weakest.toSet(), perTest, avoid = emptySet())
                newTest(learner, "Weak chapters: " + weakest.joinToString(", ") { chapters.getValue(it).title }, "weak", picked, practiceMode = true)
            }
        }
        return buildJsonObject { put("test", testJson(test)) }
    }

    @Synchronized
    fun progress(token: String?, courseId: String?): JsonObject {
        val learner = learner(token)
        val shown = if (courseId == null) courses else {
            listOf(courses.firstOrNull { it.id == courseId } ?: throw StubError(404, "Not found", "There is no such course."))
        }
        return buildJsonObject {
            put("courses", buildJsonArray {
                shown.forEach { course ->
                    add(buildJsonObject {
                        put("id", course.id)
                        put("title", course.title)
                        put("chapters", buildJsonArray {
                            course.chapters.forEach { chapter ->
                                val stat = learner.stats[chapter.id]
                                add(buildJsonObject {
                                    put("id", chapter.id)
                                    put("title", chapter.title)
                                    put("answered", stat?.get(0) ?: 0)
                                    put("correct", stat?.get(1) ?: 0)
                                    mastery(learner, chapter.id)?.let { put("mastery", it) }
                                })
                            }
                        })
                    })
                }
            })
        }
    }

    /** Right answers / answers of a chapter, or null before any answer. */
    private fun mastery(learner: Learner, chapterId: String): Double? =
        learner.stats[chapterId]?.takeIf { it[0] > 0 }?.let { it[1].toDouble() / it[0] }

    /** The chapters of [among], the least known first (never practised counts as least). */
    private fun rankedChapters(learner: Learner, among: Set<String>): List<String> =
        chapters.keys.filter { it in among }.sortedBy { mastery(learner, it) ?: -1.0 }

    /**
     * Up to [count] questions from the chapters [among], by need: the chapters the user knows least
     * first, taking one question from each in turn; questions in [avoid] only when others run out.
     */
    private fun pick(learner: Learner, among: Set<String>, count: Int, avoid: Set<String>): List<Question> {
        val ranked = rankedChapters(learner, among)
        val fresh = roundRobin(ranked, count) { it.id !in avoid }
        // Questions to avoid only fill what the others leave.
        return fresh + roundRobin(ranked, count - fresh.size) { it.id in avoid }
    }

    private fun roundRobin(ranked: List<String>, count: Int, keep: (Question) -> Boolean): List<Question> {
        val queues = ranked.map { ch -> questions.filter { it.chapterId == ch && keep(it) }.toMutableList() }
        val taken = mutableListOf<Question>()
        while (taken.size < count && queues.any { it.isNotEmpty() }) {
            for (queue in queues) {
                if (taken.size == count) break
                queue.removeFirstOrNull()?.let { taken += it }
            }
        }
        return taken
    }

    private fun newTest(learner: Learner, title: String, source: String, picked: List<Question>, practiceMode: Boolean): TestRec {
        if (picked.isEmpty()) throw StubError(400, "No questions", "There are no questions in these chapters yet.")
        val test = TestRec(
            "lt-" + (nextTest++), title, source, picked.map { it.chapterId }.distinct(), picked.map { it.id },
            practiceMode, attempts = 0, percent = null, createdAt = clock(),
        )
        learner.tests += test
        return test
    }

    private fun testJson(test: TestRec): JsonObject = buildJsonObject {
        put("id", test.id)
        put("title", test.title)
        put("lastId", test.id)
        put("source", test.source)
        put("questionCount", test.questionIds.size)
        put("minutes", test.questionIds.size * secondsPerQuestion)
        put("practiceMode", test.practiceMode)
        put("attempts", test.attempts)
        test.percent?.let { put("percent", it) }
    }

    private fun todayJson(learner: Learner, testId: String, attemptId: String): JsonObject {
        val test = learner.tests.first { it.id == testId }
        return buildJsonObject {
            put("testId", test.id)
            put("runnerPath", test.id)
            put("attemptId", attemptId)
            put("title", test.title)
            put("questionCount", test.questionIds.size)
            put("attemptCount", test.attempts)
            test.percent?.let { put("scorePercent", it) }
        }
    }

    /** The streak as it stands today: kept while the last active day is today or yesterday. */
    private fun currentStreak(learner: Learner, today: LocalDate): Int {
        val last = learner.lastActive ?: return 0
        return if (last == today || last == today.minusDays(1)) learner.streak else 0
    }

    private fun today(): LocalDate = LocalDate.ofInstant(Instant.ofEpochMilli(clock()), ZoneOffset.UTC)

    /** The learning of the user of a valid session, seeded on first use. */
    private fun learner(token: String?): Learner {
        val userId = (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull
            ?: throw StubError(401, "Signed out", "Sign in again.")
        return learners.getOrPut(userId) { seeded(userSeeds[userId]?.jsonObject) }
    }

    private fun seeded(seed: JsonObject?): Learner {
        val learner = Learner()
        if (seed == null) return learner
        val now = clock()
        learner.streak = seed.int("streak") ?: 0
        seed.int("lastActiveDaysAgo")?.let { learner.lastActive = today().minusDays(it.toLong()) }
        seed["chapterStats"]?.jsonObject?.forEach { (chapterId, stat) ->
            learner.stats[chapterId] = intArrayOf(stat.jsonObject.int("answered") ?: 0, stat.jsonObject.int("correct") ?: 0)
        }
        seed["tests"]?.jsonArray?.forEach { t ->
            val o = t.jsonObject
            learner.tests += TestRec(
                o.str("id")!!, o.str("title").orEmpty(), o.str("source") ?: "practice",
                o["chapterIds"]?.jsonArray?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList(),
                o["questionIds"]?.jsonArray?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList(),
                o.bool("practiceMode") ?: false, o.int("attempts") ?: 0,
                (o["percent"] as? JsonPrimitive)?.doubleOrNull,
                now - ((o["createdMinutesAgo"] as? JsonPrimitive)?.longOrNull ?: 0L) * 60_000L,
            )
        }
        return learner
    }

    /** A hand-in of [user]'s practice test or today's test on the test pages (CoursesStore): one attempt more, and its score. */
    @Synchronized
    fun handedIn(user: String, testId: String, percent: Double) {
        learners[user]?.tests?.firstOrNull { it.id == testId }?.let { it.attempts++; it.percent = percent }
    }

    /** A practice test by id as the test pages take it (CoursesStore): the test, and its questions with their right options. */
    @Synchronized
    fun courseTest(testId: String): Pair<JsonObject, List<JsonObject>>? {
        val test = learners.values.flatMap { it.tests }.firstOrNull { it.id == testId } ?: return null
        val rows = test.questionIds.mapNotNull(questionById::get).mapIndexed { i, q ->
            buildJsonObject {
                put("id", q.id)
                put("number", i + 1)
                put("type", if (q.answer.size > 1) "multiple" else "single")
                put("questionText", q.json.str("text"))
                put("marks", 1.0)
                put("options", JsonArray(q.json["options"]?.jsonArray.orEmpty().map { o ->
                    buildJsonObject {
                        put("value", o.jsonObject.str("id"))
                        put("text", o.jsonObject.str("text"))
                        if (o.jsonObject.str("id") in q.answer) put("correct", true)
                    }
                }))
                q.explanation?.let { put("explanation", it) }
            }
        }
        return buildJsonObject {
            put("id", test.id)
            put("title", test.title)
            put("testType", "OBJECTIVE")
            put("totalQuestions", rows.size)
            put("isLiveTest", false)
        } to rows
    }

    companion object {
        /** stubs/learn.json: from the stub.learnSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.learnSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "learn.json")

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): LearnStore =
            LearnStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data, clock)
    }
}

/** The learn endpoints, added to the stand-in's routing by BackendStub. */
fun Route.learnRoutes(data: StubData): LearnStore {
    val store = LearnStore.load(data)
    get("/api/learn/home") { call.learnAnswer(data) { token, _ -> store.home(token) } }
    get("/api/learn/daily") { call.learnAnswer(data) { token, _ -> store.daily(token) } }
    post("/api/learn/daily/answers") { call.learnAnswer(data) { token, body -> store.answer(token, body) } }
    post("/api/learn/today-test") { call.learnAnswer(data) { token, _ -> store.todayTest(token) } }
    get("/api/learn/tests") {
        val query = call.request.queryParameters
        call.learnAnswer(data) { token, _ -> store.tests(token, query["after"], query["limit"]?.toIntOrNull()) }
    }
    post("/api/learn/tests") { call.learnAnswer(data) { token, body -> store.makeTest(token, body) } }
    get("/api/learn/progress") {
        val courseId = call.request.queryParameters["courseId"]
        call.learnAnswer(data) { token, _ -> store.progress(token, courseId) }
    }
    return store
}

private suspend fun ApplicationCall.learnAnswer(data: StubData, block: (String?, JsonObject) -> JsonObject) {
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

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
private fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
private fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull
