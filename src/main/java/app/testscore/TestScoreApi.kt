package app.testscore

import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.encodeURLPathPart
import network.EnrollResult

/** The score screen's call to the institute's server, through the app's client. */
class TestScoreApi(private val client: HttpClient) {

    /** The score of [attemptId], or of the user's latest finished attempt when it is null. */
    suspend fun testScore(testId: String, attemptId: String?): EnrollResult<TestScoreResponse> =
        call {
            client.get("api/tests/${testId.encodeURLPathPart()}/score") {
                attemptId?.let { parameter("attemptId", it) }
            }
        }
}
