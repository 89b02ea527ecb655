/*
 * Part of the backend stand-in (stubs/): the instructor pages. Seeded from stubs/instructors.json;
 * an instructor's courses are the search seed's (stubs/search.json) courses under their name.
 * Nothing is written.
 *
 * GET /api/instructors/{id}  token -> {profile: {instructor: {id, name, title, imageUrl?}, description,
 *                             socialLinks, coursesCount, studentsCount}, courses: [{id, title,
 *                             description, price, discountedPrice, currency, isFree, isPurchased}]};
 *                             isPurchased from the user's purchases; 404 for an unknown instructor.
 * 401 without a valid session token (the session rules are StubData's).
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import java.io.File

class InstructorStore(seed: JsonObject, search: JsonObject, private val data: StubData) {
    private val instructors = (seed["instructors"] as? JsonArray).orEmpty().map { it as JsonObject }
    private val courses = (search["courses"] as? JsonArray).orEmpty().map { it as JsonObject }
    private val purchases = (search["purchases"] as? JsonObject).orEmpty()

    fun instructor(token: String?, id: String): JsonObject {
        val user = (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull
            ?: throw StubError(401, "Signed out", "Sign in again.")
        val person = instructors.firstOrNull { it.str("id") == id }
            ?: throw StubError(404, "Not found", "This instructor is not available.")
        val bought = (purchases[user] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        val own = courses.filter { it.str("authorName") == person.str("name") }
        return buildJsonObject {
            put("profile", buildJsonObject {
                put("instructor", buildJsonObject {
                    put("id", id)
                    put("name", person.str("name"))
                    put("title", person.str("title"))
                    person.str("imageUrl")?.let { put("imageUrl", it) }
                })
                put("description", person.str("description"))
                put("socialLinks", person["socialLinks"] ?: JsonArray(emptyList()))
                put("coursesCount", own.size)
                person["studentsCount"]?.let { put("studentsCount", it) }
            })
            put("courses", buildJsonArray {
                own.forEach { c ->
                    add(buildJsonObject {
                        put("id", c.str("id"))
                        put("title", c.str("title"))
                        put("description", c.str("shortDescription"))
                        c["price"]?.let { put("price", it) }
                        c["discountedPrice"]?.let { put("discountedPrice", it) }
                        put("currency", c.str("currency"))
                        put("isFree", c.str("pricingType") == "FREE")
                        put("isPurchased", c.str("id") in bought)
                    })
                }
            })
        }
    }

    companion object {
        fun load(data: StubData): InstructorStore {
            val seed = File(BackendStub.seedFile().parentFile, "instructors.json")
            return InstructorStore(
                Json.parseToJsonElement(seed.readText()) as JsonObject,
                Json.parseToJsonElement(SearchStore.seedFile().readText()) as JsonObject,
                data,
            )
        }
    }
}

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

/** The instructor pages' endpoint, added to the stand-in's routing by BackendStub. */
fun Route.instructorRoutes(data: StubData) {
    val store = InstructorStore.load(data)
    get("/api/instructors/{id}") {
        val token = call.request.headers[HttpHeaders.Authorization]
            ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        val (status, body) = try {
            HttpStatusCode.OK to store.instructor(token, call.parameters["id"]!!)
        } catch (e: StubError) {
            HttpStatusCode.fromValue(e.status) to data.errorBody(e.title, e.message ?: "")
        }
        println("[stub] GET ${call.request.local.uri} -> ${status.value}")
        call.respondText(body.toString(), ContentType.Application.Json, status)
    }
}
