/*
 * Part of the backend stand-in (stubs/): the handed-in papers opened for annotation (the staff tools'
 * papers to check, StaffStub.kt) and the annotated copies sent back. What is sent back stays in memory,
 * marks the paper checked and is also written to <java.io.tmpdir>/selvario-stub/annotations/<id>.pdf,
 * so it can be looked at.
 *
 * GET  /api/annotations/{id}    token -> {id, title, url}: the handed-in paper (url: GET /api/files/{name}); 404
 * POST /api/annotations/{id}    token, multipart {remarks, file (application/pdf)} -> {id, status:
 *                                 "submitted", pages, remarks}; 400 no file or not a PDF, 404 unknown id
 * 401 without a valid session token, 403 for users with no staff tools (the rules are StaffStub's).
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
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.apache.pdfbox.pdmodel.PDDocument
import java.io.File

/** The annotated papers sent back to the stand-in; the papers are those of [staff]. */
class AnnotationStore(private val staff: StaffStubStore) {

    /** The PDFs sent back, by paper id. */
    val submissions = mutableMapOf<String, Pair<String, ByteArray>>()

    fun document(token: String?, id: String): JsonObject = staff.paper(token, id)

    @Synchronized
    fun submit(token: String?, id: String, remarks: String, file: ByteArray?): JsonObject {
        staff.paper(token, id)
        if (file == null || file.isEmpty()) throw StubError(400, "No file", "Attach the annotated PDF.")
        val pages = runCatching { PDDocument.load(file).use { it.numberOfPages } }.getOrNull()
            ?: throw StubError(400, "Not a PDF", "The file is not a PDF.")
        submissions[id] = remarks to file
        staff.check(token, id)
        val dir = File(System.getProperty("java.io.tmpdir"), "selvario-stub/annotations").apply { mkdirs() }
        File(dir, "$id.pdf").writeBytes(file)
        return buildJsonObject {
            put("id", id)
            put("status", "submitted")
            put("pages", pages)
            put("remarks", remarks)
        }
    }
}

/** The annotation endpoints over the staff tools' papers, added to the stand-in's routing by BackendStub. */
fun Route.annotationRoutes(data: StubData, staff: StaffStubStore) {
    val store = AnnotationStore(staff)
    get("/api/annotations/{id}") { call.annotationAnswer(data) { store.document(call.token(), call.parameters["id"] ?: "") } }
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
