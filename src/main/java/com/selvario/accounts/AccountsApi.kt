/*
 * Wraps each expense-claim endpoint in one Ktor request, and the private call helper turns its
 * outcome into an AccResult. Callers therefore get no exception back except cancellation. Reads
 * are GETs, while send and decide POST a JSON body (NewClaim or Decision). The methods keep no
 * state of their own, so they can be called in any order.
 */
package com.selvario.accounts

import com.selvario.models.ErrorDataResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.Serializable

/** A claim as it is sent; [bill] is the photo of the bill, Base64. */
@Serializable
data class NewClaim(
    val amount: Long,
    val day: String,
    val headId: String,
    val note: String,
    val bill: String? = null,
    val billType: String? = null,
)

/**
 * Sent as the JSON body of decide, together with the claim id in the path.
 */
@Serializable
data class Decision(val approve: Boolean, val note: String)

/** The expense-claim calls to the institute's server for the signed-in staff member. */
class AccountsApi(private val client: HttpClient) {

    suspend fun status(): AccResult<AccStatus> = call { client.get("api/accounts/status") }

    /**
     * page and size go as query parameters, for example ?page=2&size=10; AccountsStore asks for
     * page 1 first and counts up from there.
     */
    suspend fun claims(page: Int, size: Int): AccResult<AccClaimPage> = call {
        client.get("api/accounts/claims") {
            parameter("page", page)
            parameter("size", size)
        }
    }

    suspend fun claim(id: String): AccResult<AccClaim> = call { client.get("api/accounts/claims/$id") }

    suspend fun heads(): AccResult<AccHeads> = call { client.get("api/accounts/heads") }

    suspend fun send(claim: NewClaim): AccResult<AccClaim> = call {
        client.post("api/accounts/claims") {
            contentType(ContentType.Application.Json)
            setBody(claim)
        }
    }

    suspend fun billLink(billId: String): AccResult<AccBillLink> = call { client.get("api/accounts/bills/$billId/link") }

    suspend fun approvals(): AccResult<AccClaimPage> = call { client.get("api/accounts/approvals") }

    suspend fun decide(id: String, decision: Decision): AccResult<AccClaim> = call {
        client.post("api/accounts/approvals/$id") {
            contentType(ContentType.Application.Json)
            setBody(decision)
        }
    }

    /**
     * Inline and reified so that body<T>() can read the reply into the caller's type.
     * CancellationException is thrown again so that coroutine cancellation still reaches the
     * caller. Any other failure to send gives a fixed message and a null errorCode.
     */
    private suspend inline fun <reified T> call(send: () -> HttpResponse): AccResult<T> {
        val response = try {
            send()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return AccResult(errorMessage = "Could not reach the server. Check your connection.")
        }
        if (response.status.isSuccess()) return AccResult(data = response.body<T>())
        // A reply outside 2xx may carry an ErrorDataResponse. When it cannot be read, the status
        // text is used instead: a bare 404 gives errorCode 404 and the message "Not Found".
        val error = runCatching { response.body<ErrorDataResponse>() }.getOrNull()
        return AccResult(errorCode = response.status.value, errorMessage = error?.message ?: response.status.description)
    }
}
