/*
 * Part of the backend stand-in (stubs/): the categories of a home section ("View more"). Reads the
 * home sections from stubs/home-content.json and the courses from stubs/search.json; nothing is
 * written.
 *
 * GET /api/sections/{id}/categories  token -> {id, title, categories: [{id, name, image, courseCount}]};
 *                                    {id} is a section's id or title: a categories section gives its
 *                                    own categories, a courses section the categories of its courses;
 *                                    courseCount is counted from the courses; 404 for an unknown section.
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

class SectionCategoryStore(home: JsonObject, search: JsonObject, private val data: StubData) {
    // The sub-sections (course rows and category rows) of every home section.
    private val sections: List<JsonObject> = (home["sections"] as? JsonArray).orEmpty().flatMap { s ->
        val o = s as JsonObject
        ((o["courses"] ?: o["categories"]) as? JsonArray).orEmpty().map { it as JsonObject }
    }
    private val categories = (search["categories"] as? JsonArray).orEmpty().map { it as JsonObject }
    private val courses = (search["courses"] as? JsonArray).orEmpty().map { it as JsonObject }

    fun categories(token: String?, id: String): JsonObject {
        if ((data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull == null) throw StubError(401, "Signed out", "Sign in again.")
        val section = sections.firstOrNull { it.str("id") == id || it.str("title") == id }
            ?: throw StubError(404, "Not found", "This section is not available.")
        val ids = (section["categories"] as? JsonArray)?.map { (it as JsonObject).str("id") }
            ?: (section["courses"] as? JsonArray).orEmpty().mapNotNull { c ->
                courses.firstOrNull { it.str("id") == (c as JsonObject).str("id") }?.str("categoryId")
            }.distinct()
        return buildJsonObject {
            put("id", section.str("id"))
            put("title", section.str("title"))
            put("categories", buildJsonArray {
                ids.mapNotNull { cid -> categories.firstOrNull { it.str("id") == cid } }.forEach { c ->
                    add(buildJsonObject {
                        put("id", c.str("id"))
                        put("name", c.str("name"))
                        c.str("image")?.let { put("image", it) }
                        put("courseCount", courses.count { it.str("categoryId") == c.str("id") })
                    })
                }
            })
        }
    }

    companion object {
        fun load(data: StubData): SectionCategoryStore {
            fun read(file: File) = Json.parseToJsonElement(file.readText()) as JsonObject
            return SectionCategoryStore(read(HomeContentStore.seedFile()), read(SearchStore.seedFile()), data)
        }
    }
}

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

/** The section categories' endpoint, added to the stand-in's routing by BackendStub. */
fun Route.sectionCategoryRoutes(data: StubData) {
    val store = SectionCategoryStore.load(data)
    get("/api/sections/{id}/categories") {
        val token = call.request.headers[HttpHeaders.Authorization]
            ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        val (status, body) = try {
            HttpStatusCode.OK to store.categories(token, call.parameters["id"]!!)
        } catch (e: StubError) {
            HttpStatusCode.fromValue(e.status) to data.errorBody(e.title, e.message ?: "")
        }
        println("[stub] GET ${call.request.local.uri} -> ${status.value}")
        call.respondText(body.toString(), ContentType.Application.Json, status)
    }
}
