package courses.api

import com.selvario.models.AnswerDetailResponse
import com.selvario.models.LeaderboardResponse
import app.results.ResultsPage
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.encodeURLPathPart
import network.EnrollResult

/**
 * More calls of the course pages (leaderboards, results, answers, notices, search, course
 * details) to the institute's server, through the app's client.
 */
class Courses2Api(private val client: HttpClient) {

    /** One page of a test's leaderboard, after [cursor] (the first page without). */
    suspend fun leaderboard(testId: String, cursor: String?): EnrollResult<LeaderboardResponse> =
        call {
            client.get("api/tests/${testId.encodeURLPathPart()}/leaderboard") {
                cursor?.let { parameter("cursor", it) }
            }
        }

    /** Question [number] of test [testId] with the user's answer marked. */
    suspend fun answer(testId: String, number: Int): EnrollResult<AnswerDetailResponse> =
        call { client.get("api/tests/${testId.encodeURLPathPart()}/answers/$number") }

    /** One page of the user's test results, after [cursor] (the first page, with the summary, without). */
    suspend fun results(cursor: String?): EnrollResult<ResultsPage> =
        call {
            client.get("api/results") {
                cursor?.let { parameter("cursor", it) }
            }
        }
}
