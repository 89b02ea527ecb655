/*
 * Wraps each delivery endpoint of the server in a suspend function that gives an EnrollResult
 * through call. GET calls read the delivery settings, the shipment list or one shipment. POST
 * calls send JSON bodies for the address lookup, the address save and problem reports.
 */
package com.selvario.goods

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

@Serializable
data class AddressLookup(val text: String, val pin: DeliveryItem? = null)

@Serializable
data class AddressAnswer(val address: String)

@Serializable
data class ProblemReport(val message: String)

/**
 * reply may be missing, in which case GoodsViewModel.fetchReply gives null.
 */
@Serializable
data class ProblemAnswer(val reply: String? = null)

/** The delivery calls to the institute's server for the signed-in student. */
class GoodsApi(private val client: HttpClient) {

    suspend fun config(): EnrollResult<GoodsConfig> = call { client.get("api/deliveries/config") }

    suspend fun shipments(): EnrollResult<Shipments> = call { client.get("api/deliveries") }

    suspend fun shipment(id: String): EnrollResult<Shipment> = call { client.get("api/deliveries/$id") }

    suspend fun lookup(body: AddressLookup): EnrollResult<AddressAnswer> = call {
        client.post("api/deliveries/lookup") { contentType(ContentType.Application.Json); setBody(body) }
    }

    suspend fun saveAddress(id: String, input: AddressInput): EnrollResult<Shipment> = call {
        client.post("api/deliveries/$id/address") { contentType(ContentType.Application.Json); setBody(input) }
    }

    /**
     * Posts no body and answers with the shipment as updated.
     */
    suspend fun received(id: String): EnrollResult<Shipment> = call { client.post("api/deliveries/$id/received") }

    suspend fun problem(id: String, message: String): EnrollResult<ProblemAnswer> = call {
        // The bare message goes inside ProblemReport, so the server gets a JSON object with a
        // message field.
        client.post("api/deliveries/$id/problem") { contentType(ContentType.Application.Json); setBody(ProblemReport(message)) }
    }
}
