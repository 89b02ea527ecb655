/*
 * Maps each attendance endpoint to one Ktor request, and the imported call helper wraps its result
 * into an EnrollResult. Reads are GETs. Every POST that carries data passes through the private
 * json helper, which sets the JSON content type before the body. The class holds only the client,
 * so its calls share no state and need no order.
 */
package com.selvario.attendance

import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable
import network.EnrollResult

/**
 * Sends the typed code as a JSON object with a code field rather than as a bare string.
 */
@Serializable
data class CodeInput(val code: String)

/** The attendance calls to the institute's server for the signed-in user. */
class AttendanceApi(private val client: HttpClient) {

    suspend fun status(): EnrollResult<AttStatus> = call { client.get("api/attendance/status") }

    suspend fun myClasses(): EnrollResult<MyClasses> = call { client.get("api/attendance/my-classes") }

    suspend fun enterCode(code: String): EnrollResult<CodeAnswer> = call {
        client.post("api/attendance/code") { json(CodeInput(code)) }
    }

    suspend fun me(): EnrollResult<AttMe> = call { client.get("api/attendance/me") }

    suspend fun correction(input: CorrectionInput): EnrollResult<AttRequest> = call {
        client.post("api/attendance/corrections") { json(input) }
    }

    suspend fun leave(input: LeaveInput): EnrollResult<LeaveRequest> = call {
        client.post("api/attendance/leave") { json(input) }
    }

    /**
     * Both cancel calls post no body; the id in the path alone names the request.
     */
    suspend fun cancelLeave(id: String): EnrollResult<LeaveRequest> = call { client.post("api/attendance/leave/$id/cancel") }

    suspend fun cancelCorrection(id: String): EnrollResult<AttRequest> = call { client.post("api/attendance/corrections/$id/cancel") }

    suspend fun team(): EnrollResult<TeamRequests> = call { client.get("api/attendance/team") }

    /**
     * isLeave picks the leave path or the correction path for the same id. Decision here is this
     * package's own type, and the answer is the whole TeamRequests list.
     */
    suspend fun decide(isLeave: Boolean, id: String, decision: Decision): EnrollResult<TeamRequests> = call {
        client.post(if (isLeave) "api/attendance/team/leave/$id" else "api/attendance/team/corrections/$id") { json(decision) }
    }

    suspend fun classes(day: String?): EnrollResult<ClassList> = call {
        // The day parameter is left out only when day is null; a blank string is still appended.
        client.get("api/attendance/classes") { if (day != null) url.parameters.append("day", day) }
    }

    /**
     * door true asks for the /door path of the same class id.
     */
    suspend fun classOf(id: String, door: Boolean = false): EnrollResult<ClassDetail> =
        call { client.get(if (door) "api/attendance/classes/$id/door" else "api/attendance/classes/$id") }

    suspend fun mark(id: String, input: MarkInput): EnrollResult<ClassDetail> = call { client.post("api/attendance/classes/$id/mark") { json(input) } }

    /** [what]: "close", "add" or "note" (with [note]). */
    suspend fun change(id: String, what: String, note: NoteInput = NoteInput("")): EnrollResult<ClassDetail> =
        call { client.post("api/attendance/classes/$id/$what") { json(note) } }

    /**
     * kind and q are always appended, even when blank.
     */
    suspend fun batches(kind: String, q: String): EnrollResult<Batches> = call {
        client.get("api/attendance/batches") { url.parameters.append("kind", kind); url.parameters.append("q", q) }
    }

    suspend fun create(input: NewClass): EnrollResult<ClassDetail> = call { client.post("api/attendance/classes") { json(input) } }

    /**
     * Sets the content type before setBody so that the client serializes the body as JSON.
     */
    private inline fun <reified B> io.ktor.client.request.HttpRequestBuilder.json(body: B) {
        contentType(ContentType.Application.Json)
        setBody(body)
    }
}
