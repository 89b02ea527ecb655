/*
 * Fetches the home sections with one GET and turns every outcome into an EnrollResult; a success
 * status gives the decoded body.
 */
package app.dashboard

import com.selvario.models.ErrorDataResponse
import com.selvario.models.HomeContentResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import network.EnrollResult

/** The dashboard's call to the institute's server: the home sections for the signed-in user. */
class HomeContentApi(private val client: HttpClient) {

    suspend fun contents(): EnrollResult<HomeContentResponse> {
        val response = try {
            client.get("api/home/contents")
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled call is not reported as a connection error.
            throw e
        } catch (e: Exception) {
            // Code 0 marks that no response arrived at all.
            return EnrollResult.Error(0, "Could not reach the server. Check your connection.")
        }
        if (response.status.isSuccess()) return EnrollResult.Success(response.body<HomeContentResponse>())
        // An error body that fails to decode gives null, and the status's description becomes the
        // message instead.
        val error = runCatching { response.body<ErrorDataResponse>() }.getOrNull()
        return EnrollResult.Error(response.status.value, error?.message ?: response.status.description, error)
    }
}
