package com.selvario.misc

import com.selvario.models.ErrorDataResponse
import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import network.EnrollResult

/**
 * Sends one call to the institute's server and reads its answer through [call]: the body on
 * success, else the server's error body (or "could not reach" with code 0). Shared by the
 * profile-side stores (policies, edit profile, transactions, payment).
 */
suspend inline fun <reified T> HttpClient.enrollCall(send: HttpClient.() -> HttpResponse): EnrollResult<T> = call { send() }

/** The error to show for a failed call: the server's own body, else a title and the message. */
fun EnrollResult.Error.toErrorData(title: String): ErrorDataResponse =
    error ?: ErrorDataResponse(title = title, message = message)
