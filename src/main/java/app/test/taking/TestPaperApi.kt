package app.test.taking

import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import network.EnrollResult

/** The test-taking screen's calls to the institute's server, through the app's client. */
class TestPaperApi(private val client: HttpClient) {

    /** The questions of the user's attempt in progress. */
    suspend fun paper(testId: String): EnrollResult<TestPaper> =
        call { client.get("api/tests/${testId.encodeURLPathPart()}/paper") }

    /** Hands in the attempt's answers and finishes it. */
    suspend fun submit(testId: String, attemptId: String, request: SubmitAnswersRequest): EnrollResult<SubmittedAttempt> =
        call {
            client.post("api/tests/${testId.encodeURLPathPart()}/attempts/${attemptId.encodeURLPathPart()}/submit") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    /** Hands in a subjective attempt's answer file and finishes it. */
    suspend fun submitFile(testId: String, attemptId: String, request: SubmitFileRequest): EnrollResult<SubmittedAttempt> =
        call {
            client.post("api/tests/${testId.encodeURLPathPart()}/attempts/${attemptId.encodeURLPathPart()}/file") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }
}
