package network

import com.selvario.models.ErrorDataResponse

/**
 * The outcome of one call to the institute's server: [Success] with the answer's body, or [Error]
 * with the HTTP status ([code] 0 when the server could not be reached), the message to show and the
 * server's full error body when it sent one.
 */
sealed class EnrollResult<out T> {

    data class Success<out T>(val data: T?) : EnrollResult<T>()

    data class Error(
        val code: Int,
        val message: String?,
        val error: ErrorDataResponse? = null,
    ) : EnrollResult<Nothing>()
}
