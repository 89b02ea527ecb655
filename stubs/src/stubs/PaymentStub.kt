/*
 * Part of the backend stand-in (stubs/): the billing side. eSewa, Khalti, Apple and Razorpay are
 * billing services that can't be had here, so this plain stand-in answers every payment unpaid:
 * nothing here marks a purchase. Manual payments are kept as requests awaiting the office's check
 * (still unpaid). Seeded from stubs/payment.json; what is sent stays in memory.
 *
 * GET  /api/payments/gateways   token, ?itemId=&paymentType=&amount= -> {price: {amount, originalAmount,
 *                                 currency, offer: {endDateTime}}, gateways, manualSubmission?: {status}};
 *                                 an item without a seeded price costs the amount asked; 400 no itemId
 * POST /api/payments/esewa/initiate  token, {itemId} -> {merchantId, amount, productName, productId, callbackUrl,
 *                                 url}: the order the app's eSewa flow (EsewaStub) takes on
 * POST /api/payments/esewa/verify  token, {itemId, referenceId, amount, date} -> {status: "declined", message}
 * POST /api/payments/apple/verify  token, {itemId, orderId, transactionId} -> {status: "declined", message}
 * POST /api/payments/checkout      token, {itemId, channel} -> {status: "declined", message}: eSewa,
 *                                 Khalti, Razorpay and free enrolment
 * POST /api/payments/manual        token, multipart {itemId, channelId, method, transactionId?, screenshot
 *                                 (PNG or JPEG)} -> {status: "pending_review"}; 400 no screenshot or not an image
 * 401 without a valid session token (the session rules are StubData's).
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.utils.io.readRemaining
import kotlinx.io.readByteArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.io.File
import java.time.Instant

/** The billing side of the stand-in, over the sessions of [data]. */
class PaymentStore(private val seed: JsonObject, private val data: StubData, private val clock: () -> Long) {

    private val items: Map<String, JsonObject> = seed["items"]?.jsonObject?.mapValues { it.value.jsonObject }.orEmpty()

    /** When each seeded offer ends: its hours counted from the stand-in's start. */
    private val offerEnds: Map<String, Long> = items.mapNotNull { (id, item) ->
        item.num("offerHours")?.let { id to clock() + (it * 3_600_000).toLong() }
    }.toMap()

    /** The manual payments sent, by user id and item id: each awaits the office's check. */
    val manualRequests = mutableMapOf<Pair<String, String>, JsonObject>()

    private fun JsonObject.num(key: String) = (this[key] as? JsonPrimitive)?.doubleOrNull
    private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    @Synchronized
    fun gateways(token: String?, itemId: String?, amount: String?): JsonObject {
        val user = userId(token)
        if (itemId.isNullOrBlank()) throw StubError(400, "No item", "Say what is being paid for.")
        val item = items[itemId]
        val price = item?.num("amount") ?: amount?.toDoubleOrNull() ?: 0.0
        return buildJsonObject {
            putJsonObject("price") {
                put("amount", price)
                item?.num("originalAmount")?.let { put("originalAmount", it) }
                put("currency", item?.text("currency") ?: "NPR")
                offerEnds[itemId]?.let { end -> putJsonObject("offer") { put("endDateTime", Instant.ofEpochMilli(end).toString()) } }
            }
            put("gateways", seed["gateways"] ?: kotlinx.serialization.json.JsonArray(emptyList()))
            manualRequests[user to itemId]?.let { put("manualSubmission", buildJsonObject { put("status", it.text("status")) }) }
        }
    }

    /** The eSewa order for an item: the institute's merchant, the price and the item. */
    fun esewaOrder(token: String?, body: JsonObject, base: String): JsonObject {
        userId(token)
        val itemId = body.text("itemId")?.takeIf { it.isNotBlank() } ?: throw StubError(400, "No item", "Say what is being paid for.")
        val item = items[itemId]
        return buildJsonObject {
            put("merchantId", seed.text("esewaMerchant"))
            put("amount", (item?.num("amount") ?: body.text("amount")?.toDoubleOrNull() ?: 0.0).toString())
            put("productName", item?.text("title") ?: itemId)
            put("productId", itemId)
            put("callbackUrl", "$base/api/payments/esewa/verify")
            put("url", base)
        }
    }

    /** Every gateway payment is refused: the billing services can't be reached from here. */
    fun declined(token: String?, body: JsonObject, gateway: String): JsonObject {
        userId(token)
        if (body.text("itemId").isNullOrBlank()) throw StubError(400, "No item", "Say what is being paid for.")
        return buildJsonObject {
            put("status", "declined")
            put("message", "$gateway did not confirm this payment. Nothing was charged and the course stays locked.")
        }
    }

    @Synchronized
    fun manual(token: String?, fields: Map<String, String>, screenshot: ByteArray?): JsonObject {
        val user = userId(token)
        val itemId = fields["itemId"]?.takeIf { it.isNotBlank() } ?: throw StubError(400, "No item", "Say what is being paid for.")
        if (fields["channelId"].isNullOrBlank()) throw StubError(400, "No channel", "Pick where the money was sent.")
        val isPng = screenshot != null && screenshot.size > 8 && screenshot[0] == 0x89.toByte() && screenshot[1] == 'P'.code.toByte()
        val isJpeg = screenshot != null && screenshot.size > 3 && screenshot[0] == 0xFF.toByte() && screenshot[1] == 0xD8.toByte()
        if (!isPng && !isJpeg) throw StubError(400, "No screenshot", "Attach a screenshot (PNG or JPEG) of the payment.")
        val request = buildJsonObject {
            put("status", "pending_review")
            put("channelId", fields["channelId"])
            put("transactionId", fields["transactionId"])
            put("screenshotBytes", screenshot!!.size)
        }
        manualRequests[user to itemId] = request
        return buildJsonObject { put("status", "pending_review") }
    }

    companion object {
        fun seedFile(): File = File(BackendStub.seedFile().parentFile, "payment.json")

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): PaymentStore =
            PaymentStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data, clock)
    }
}

/** The billing endpoints, added to the stand-in's routing by BackendStub. */
fun Route.paymentRoutes(data: StubData) {
    val store = PaymentStore.load(data)
    get("/api/payments/gateways") {
        val query = call.request.queryParameters
        call.paymentAnswer(data) { token, _ -> store.gateways(token, query["itemId"], query["amount"]) }
    }
    post("/api/payments/esewa/initiate") {
        val base = "${call.request.local.scheme}://${call.request.local.serverHost}:${call.request.local.serverPort}"
        call.paymentAnswer(data) { token, body -> store.esewaOrder(token, body, base) }
    }
    post("/api/payments/esewa/verify") { call.paymentAnswer(data) { token, body -> store.declined(token, body, "eSewa") } }
    post("/api/payments/apple/verify") { call.paymentAnswer(data) { token, body -> store.declined(token, body, "Apple") } }
    post("/api/payments/checkout") {
        call.paymentAnswer(data) { token, body ->
            val channel = (body["channel"] as? JsonPrimitive)?.contentOrNull
            store.declined(token, body, mapOf("esewa" to "eSewa", "khalti" to "Khalti", "razorpay" to "Razorpay")[channel] ?: "The gateway")
        }
    }
    post("/api/payments/manual") {
        val fields = mutableMapOf<String, String>()
        var screenshot: ByteArray? = null
        runCatching {
            call.receiveMultipart().forEachPart { part ->
                when (part) {
                    is PartData.FormItem -> part.name?.let { fields[it] = part.value }
                    is PartData.FileItem -> if (part.name == "screenshot") screenshot = part.provider().readRemaining().readByteArray()
                    else -> {}
                }
                part.dispose()
            }
        }
        call.paymentAnswer(data, readBody = false) { token, _ -> store.manual(token, fields, screenshot) }
    }
}

internal suspend fun ApplicationCall.paymentAnswer(
    data: StubData,
    readBody: Boolean = true,
    block: (String?, JsonObject) -> JsonObject,
) {
    val text = if (readBody) receiveText() else ""
    val token = request.headers[HttpHeaders.Authorization]
        ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
    val (status, body) = try {
        val json = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text) as? JsonObject
            ?: throw StubError(400, "Bad request", "The request body is not a JSON object.")
        HttpStatusCode.OK to block(token, json)
    } catch (e: StubError) {
        HttpStatusCode.fromValue(e.status) to data.errorBody(e.title, e.message ?: "")
    }
    println("[stub] ${request.local.method.value} ${request.local.uri} -> ${status.value}")
    respondText(body.toString(), ContentType.Application.Json, status)
}
