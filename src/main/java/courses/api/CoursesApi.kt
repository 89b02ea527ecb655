package courses.api

import com.selvario.models.ErrorDataResponse
import com.selvario.models.TestInstructionResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.JsonObject
import network.EnrollResult

/**
 * The calls of the course pages (course details, category lists, tests, notices, PDFs) to the
 * institute's server, through the app's client.
 */
class CoursesApi(private val client: HttpClient) {

    /** A test's instruction page: the test, the user's latest attempt, the leaderboard switch. */
    suspend fun testInstruction(testId: String): EnrollResult<TestInstructionResponse> =
        call { client.get("api/tests/${testId.encodeURLPathPart()}") }

    /**
     * Starts an attempt of the test, or continues the one in progress; with [restart] the attempt
     * in progress (or the finished one) is dropped and a new one begins.
     */
    suspend fun startAttempt(testId: String, restart: Boolean): EnrollResult<TestInstructionResponse> =
        call {
            client.post("api/tests/${testId.encodeURLPathPart()}/attempts") {
                contentType(ContentType.Application.Json)
                setBody(JsonObject(mapOf("restart" to kotlinx.serialization.json.JsonPrimitive(restart))))
            }
        }
}

/** Runs one request and reads its body, or the server's error, as an [EnrollResult]. */
suspend inline fun <reified T> call(request: () -> HttpResponse): EnrollResult<T> {
    val response = try {
        request()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        return EnrollResult.Error(0, "Could not reach the server. Check your connection.")
    }
    if (response.status.isSuccess()) {
        return try {
            EnrollResult.Success(response.body<T>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            EnrollResult.Error(response.status.value, "The server's answer could not be read.")
        }
    }
    val error = runCatching { response.body<ErrorDataResponse>() }.getOrNull()
    return EnrollResult.Error(response.status.value, error?.message ?: response.status.description, error)
}
