package com.selvario.misc

import com.selvario.models.ErrorDataResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import network.EnrollResult

/**
 * Sends one call to the institute's server and reads its answer: the body on success, else the
 * server's error body (or "could not reach" with code 0). Shared by the profile-side stores
 * (policies, edit profile, transactions, payment).
 */
suspend inline fun <reified T> HttpClient.enrollCall(send: HttpClient.() -> HttpResponse): EnrollResult<T> {
    val response = try {
        send()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        return EnrollResult.Error(0, "Could not reach the server. Check your connection.")
    }
    if (response.status.isSuccess()) return EnrollResult.Success(response.body<T>())
    val error = runCatching { response.body<ErrorDataResponse>() }.getOrNull()
    return EnrollResult.Error(response.status.value, error?.message ?: response.status.description, error)
}

/** The error to show for a failed call: the server's own body, else a title and the message. */
fun EnrollResult.Error.toErrorData(title: String): ErrorDataResponse =
    error ?: ErrorDataResponse(title = title, message = message)
