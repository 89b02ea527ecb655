/*
 * Part of the backend stand-in (stubs/): the documents handed out for annotation and the annotated
 * copies sent back. Seeded from stubs/annotation.json; what is sent back stays in memory and is
 * also written to <java.io.tmpdir>/selvario-stub/annotations/<id>.pdf, so it can be looked at.
 *
 * GET  /api/annotations/current token -> {id, title, url}: the first document not yet sent back
 *                                 (url: GET /api/files/{name}); 404 when none is left
 * POST /api/annotations/{id}    token, multipart {remarks, file (application/pdf)} -> {id, status:
 *                                 "submitted", pages, remarks}; 400 no file or not a PDF, 404 unknown id
 * 401 without a valid session token (the session rules are StubData's).
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.utils.io.readRemaining
import kotlinx.io.readByteArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.apache.pdfbox.pdmodel.PDDocument
import java.io.File

/** The annotation documents of the stand-in, over the sessions of [data]. */
class AnnotationStore(seed: JsonObject, private val data: StubData) {

    private val documents: List<JsonObject> = seed["documents"]?.jsonArray?.map { it.jsonObject }.orEmpty()

    /** The PDFs sent back, by document id. */
    val submissions = mutableMapOf<String, Pair<String, ByteArray>>()

    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

    @Synchronized
    fun current(token: String?): JsonObject {
        userId(token)
        val doc = documents.firstOrNull { it.text("id") !in submissions }
            ?: throw StubError(404, "Nothing to annotate", "There is no document waiting for you.")
        return buildJsonObject {
            put("id", doc.text("id"))
            put("title", doc.text("title"))
            put("url", "api/files/" + doc.text("file"))
        }
    }

    @Synchronized
    fun submit(token: String?, id: String, remarks: String, file: ByteArray?): JsonObject {
        userId(token)
        if (documents.none { it.text("id") == id }) throw StubError(404, "Not found", "There is no such document.")
        if (file == null || file.isEmpty()) throw StubError(400, "No file", "Attach the annotated PDF.")
        val pages = runCatching { PDDocument.load(file).use { it.numberOfPages } }.getOrNull()
            ?: throw StubError(400, "Not a PDF", "The file is not a PDF.")
        submissions[id] = remarks to file
        val dir = File(System.getProperty("java.io.tmpdir"), "selvario-stub/annotations").apply { mkdirs() }
        File(dir, "$id.pdf").writeBytes(file)
        return buildJsonObject {
            put("id", id)
            put("status", "submitted")
            put("pages", pages)
            put("remarks", remarks)
        }
    }

    companion object {
        fun seedFile(): File = File(BackendStub.seedFile().parentFile, "annotation.json")

        fun load(data: StubData): AnnotationStore =
            AnnotationStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data)
    }
}

/** The annotation endpoints, added to the stand-in's routing by BackendStub. */
fun Route.annotationRoutes(data: StubData) {
    val store = AnnotationStore.load(data)
    get("/api/annotations/current") { call.annotationAnswer(data) { store.current(call.token()) } }
    post("/api/annotations/{id}") {
        var remarks = ""
        var file: ByteArray? = null
        runCatching {
            call.receiveMultipart().forEachPart { part ->
                when (part) {
                    is PartData.FormItem -> if (part.name == "remarks") remarks = part.value
                    is PartData.FileItem -> if (part.name == "file") file = part.provider().readRemaining().readByteArray()
                    else -> {}
                }
                part.dispose()
            }
        }
        call.annotationAnswer(data) { store.submit(call.token(), call.parameters["id"] ?: "", remarks, file) }
    }
}

private fun ApplicationCall.token(): String? = request.headers[HttpHeaders.Authorization]
    ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()

private suspend fun ApplicationCall.annotationAnswer(data: StubData, block: () -> JsonObject) {
    val (status, body) = try {
        HttpStatusCode.OK to block()
    } catch (e: StubError) {
        HttpStatusCode.fromValue(e.status) to data.errorBody(e.title, e.message ?: "")
    }
    println("[stub] ${request.local.method.value} ${request.local.uri} -> ${status.value}")
    respondText(body.toString(), ContentType.Application.Json, status)
}
