/*
 * Part of the backend stand-in (stubs/): the course detail page. Seeded from
 * stubs/course-detail.json; enrolments live in memory only, and a course bought in the
 * catalogue's purchases (stubs/search.json, as the search and the tests read them) is enrolled.
 *
 * GET  /api/courses/{id}                       token -> {id, courseType, isEnrolled, contents}; the
 *                                               PRICING section carries the course's plans; a course
 *                                               of the catalogue (stubs/search.json) without a seeded
 *                                               page gets a plain one from its own fields; 404 for
 *                                               an unknown course.
 * GET  /api/courses/{id}/chapters/{chapterId}  token -> {chapterId, items}; an item that is neither
 *                                               free nor enrolled comes locked, without its url.
 * POST /api/courses/{id}/enroll                token, {planId} -> a free plan enrols:
 *                                               {isEnrolled: true}; a paid plan enrols nothing and
 *                                               answers {paymentRequired: true, itemId, amount,
 *                                               paymentType} for the payment screen; 400 for an
 *                                               unknown plan.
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
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.File

/** The course pages and who is enrolled in which course, over the accounts of [data]. */
class CourseDetailStore(seed: JsonObject, private val data: StubData, catalogue: JsonObject = JsonObject(emptyMap())) {

    // The seeded pages, then a plain page (title, description, price) for each other course of the
    // catalogue (stubs/search.json), so every listed course opens.
    private val courses: Map<String, JsonObject> = (catalogue["courses"]?.jsonArray.orEmpty().map { pageOf(it.jsonObject) } +
        seed["courses"]?.jsonArray?.map { it.jsonObject }.orEmpty()).associateBy { it.str("id").orEmpty() }

    private fun pageOf(c: JsonObject): JsonObject {
        val id = c.str("id").orEmpty()
        val free = c.str("pricingType") == "FREE"
        return buildJsonObject {
            put("id", id)
            put("courseType", c.str("courseType") ?: "COURSE")
            put("plans", buildJsonArray {
                add(buildJsonObject {
                    put("id", "plan-$id")
                    put("isDefault", true)
                    put("planName", "Full course")
                    put("currency", c.str("currency") ?: "NPR")
                    put("price", if (free) JsonPrimitive(0) else c["price"] ?: JsonPrimitive(0))
                    // One offer, under the names each screen reads: the bar and the payment, and the price card.
                    c["discountedPrice"]?.let { put("hasDiscount", true); put("discountedPrice", it); put("isPlus", true); put("offerPrice", it) }
                    put("priceType", if (free) "FREE" else "PAID")
                })
            })
            put("sections", buildJsonArray {
                add(buildJsonObject { put("id", "t1"); put("type", "THUMBNAIL"); put("thumbnail", buildJsonObject { put("title", c.str("title")) }) })
                add(buildJsonObject {
                    put("id", "ti1"); put("type", "TITLE")
                    put("title", buildJsonObject { put("title", c.str("title")); put("subtitle", c.str("authorName")) })
                })
                add(buildJsonObject {
                    put("id", "d1"); put("type", "DESCRIPTION")
                    put("description", buildJsonObject { put("heading", "About this course"); put("description", c.str("shortDescription")) })
                })
                add(buildJsonObject { put("id", "p1"); put("type", "PRICING") })
            })
            put("chapters", JsonObject(emptyMap()))
        }
    }

    /** (user id, course id) pairs. */
    private val enrolments = mutableSetOf<Pair<String, String>>()

    /** The catalogue's purchases (user id -> course ids), which the search and the tests read too. */
    private val purchases: Map<String, List<String>> =
        catalogue["purchases"]?.jsonObject.orEmpty().mapValues { (_, v) -> v.jsonArray.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } }

    private fun enrolled(user: String, courseId: String) = (user to courseId) in enrolments || courseId in purchases[user].orEmpty()

    @Synchronized
    fun course(token: String?, courseId: String): JsonObject {
        val user = userId(token)
        val course = courseOf(courseId)
        val plans = course["plans"] ?: JsonArray(emptyList())
        return buildJsonObject {
            put("id", courseId)
            put("courseType", course.str("courseType") ?: "COURSE")
            put("isEnrolled", enrolled(user, courseId))
            put("contents", buildJsonArray {
                course["sections"]?.jsonArray?.forEach { section ->
                    val s = section.jsonObject
                    // The plans are kept once per course and shown in its pricing section.
                    add(if (s.str("type") == "PRICING") JsonObject(s + ("pricing" to plans)) else s)
                }
            })
        }
    }

    @Synchronized
    fun chapter(token: String?, courseId: String, chapterId: String): JsonObject {
        val user = userId(token)
        val course = courseOf(courseId)
        val items = course["chapters"]?.jsonObject?.get(chapterId)?.jsonArray
            ?: throw StubError(404, "Not found", "This chapter is not part of the course.")
        val enrolled = enrolled(user, courseId)
        return buildJsonObject {
            put("chapterId", chapterId)
            put("items", buildJsonArray {
                items.forEach { element ->
                    val item = element.jsonObject
                    val open = enrolled || (item["isFree"] as? JsonPrimitive)?.booleanOrNull == true
                    add(if (open) item else JsonObject(item - "url" + ("isLocked" to JsonPrimitive(true))))
                }
            })
        }
    }

    @Synchronized
    fun enroll(token: String?, courseId: String, body: JsonObject): JsonObject {
        val user = userId(token)
        val course = courseOf(courseId)
        val planId = body.str("planId")
        val plan = course["plans"]?.jsonArray?.map { it.jsonObject }?.firstOrNull { it.str("id") == planId }
            ?: throw StubError(400, "Check your plan", "Choose one of the course's plans.")
        if (enrolled(user, courseId)) return buildJsonObject { put("isEnrolled", true) }
        val price = if ((plan["hasDiscount"] as? JsonPrimitive)?.booleanOrNull == true) plan.num("discountedPrice") else plan.num("price")
        if (plan.str("priceType") == "FREE" || (price ?: 0.0) <= 0.0) {
            enrolments += user to courseId
            return buildJsonObject { put("isEnrolled", true) }
        }
        // Paid plans are bought through the payment screen; nothing is enrolled here.
        return buildJsonObject {
            put("isEnrolled", false)
            put("paymentRequired", true)
            put("itemId", courseId)
            put("amount", if (price!! % 1.0 == 0.0) price.toLong().toString() else price.toString())
            put("paymentType", course.str("courseType") ?: "COURSE")
        }
    }

    private fun courseOf(courseId: String): JsonObject =
        courses[courseId] ?: throw StubError(404, "Not found", "This course is not available.")

    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    companion object {
        /** stubs/course-detail.json: from the stub.courseDetailSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.courseDetailSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "course-detail.json")

        fun load(data: StubData): CourseDetailStore =
            CourseDetailStore(
                Json.parseToJsonElement(seedFile().readText()) as JsonObject, data,
                Json.parseToJsonElement(SearchStore.seedFile().readText()) as JsonObject,
            )
    }
}

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
private fun JsonObject.num(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull

/** The course detail page's endpoints, added to the stand-in's routing by BackendStub. */
fun Route.courseDetailRoutes(data: StubData) {
    val store = CourseDetailStore.load(data)
    get("/api/courses/{id}") { call.courseDetailAnswer(data) { token, _ -> store.course(token, call.parameters["id"]!!) } }
    get("/api/courses/{id}/chapters/{chapterId}") {
        call.courseDetailAnswer(data) { token, _ -> store.chapter(token, call.parameters["id"]!!, call.parameters["chapterId"]!!) }
    }
    post("/api/courses/{id}/enroll") {
        call.courseDetailAnswer(data) { token, body -> store.enroll(token, call.parameters["id"]!!, body) }
    }
}

private suspend fun ApplicationCall.courseDetailAnswer(data: StubData, block: (String?, JsonObject) -> JsonElement) {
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
