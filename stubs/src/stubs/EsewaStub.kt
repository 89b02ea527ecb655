/*
 * Part of the backend stand-in (stubs/): a plain stand-in for eSewa's own server, which the app's
 * in-app eSewa flow (splash, log-in, confirm) talks to. eSewa is a billing service that can't be
 * had here, so this stand-in never completes a payment: it checks the merchant, the account's
 * log-in and the one-time code, then answers every payment unpaid. Seeded from stubs/esewa.json
 * (merchants and test accounts); sessions stay in memory.
 *
 * POST /esewa/merchant {merchantId, productId, amount} -> {merchantAuthToken, environment: "test"}; 404 unknown merchant
 * POST /esewa/login    {esewaId, password, merchantAuthToken, productId, amount} -> {sessionToken};
 *                      401 wrong ID or password, 400 unknown merchant token
 * POST /esewa/session  {sessionToken} -> {details: {esewaId, merchantName, balance, amount, serviceCharge,
 *                      cashback}, otpRequired: true, otpSeconds}; 401 unknown session
 * POST /esewa/pay      {sessionToken, otp} -> 402 "Payment not completed" (unpaid, nothing charged);
 *                      400 a code that is not 6 digits, 401 unknown session
 */
package stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.io.File
import java.util.UUID

/** eSewa's side of the stand-in: merchant tokens and account sessions, no payments taken. */
class EsewaStore(seed: JsonObject) {

    private val merchants: Map<String, JsonObject> = seed["merchants"]?.jsonObject?.mapValues { it.value.jsonObject }.orEmpty()
    private val accounts: List<JsonObject> = seed["accounts"]?.jsonArray?.map { it.jsonObject }.orEmpty()

    /** Merchant tokens with the merchant and order they were given for. */
    private val orders = mutableMapOf<String, Map<String, String>>()
    /** Open sessions: the account and the order. */
    private val sessions = mutableMapOf<String, Pair<JsonObject, Map<String, String>>>()

    private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

    @Synchronized
    fun merchant(body: JsonObject): JsonObject {
        val merchantId = body.text("merchantId").orEmpty()
        if (merchantId !in merchants) throw StubError(404, "Unknown merchant", "eSewa does not know this merchant.")
        val token = UUID.randomUUID().toString()
        orders[token] = mapOf(
            "merchantId" to merchantId, "productId" to body.text("productId").orEmpty(), "amount" to body.text("amount").orEmpty(),
        )
        return buildJsonObject {
            put("merchantAuthToken", token)
            put("environment", "test")
        }
    }

    @Synchronized
    fun login(body: JsonObject): JsonObject {
        val order = orders[body.text("merchantAuthToken")] ?: throw StubError(400, "Session expired", "Start the payment again.")
        val account = accounts.firstOrNull { it.text("esewaId") == body.text("esewaId") && it.text("password") == body.text("password") }
            ?: throw StubError(401, "Login failed", "Invalid eSewa ID or password.")
        val token = UUID.randomUUID().toString()
        sessions[token] = account to order
        return buildJsonObject { put("sessionToken", token) }
    }

    @Synchronized
    fun session(body: JsonObject): JsonObject {
        val (account, order) = sessions[body.text("sessionToken")] ?: throw StubError(401, "Session expired", "Log in to eSewa again.")
        return buildJsonObject {
            putJsonObject("details") {
                put("esewaId", account.text("esewaId"))
                put("merchantName", merchants[order["merchantId"]]?.text("name"))
                put("balance", account.text("balance"))
                put("amount", order["amount"])
                put("serviceCharge", "0")
                put("cashback", "0")
            }
            put("otpRequired", true)
            put("otpSeconds", 120)
        }
    }

    /** Every payment is refused: eSewa can't be reached from here, so nothing is charged. */
    @Synchronized
    fun pay(body: JsonObject): JsonObject {
        if (body.text("sessionToken") !in sessions) throw StubError(401, "Session expired", "Log in to eSewa again.")
        if (body.text("otp")?.matches(Regex("\\d{6}")) != true) throw StubError(400, "Wrong code", "Enter the 6-digit code eSewa sent you.")
        throw StubError(402, "Payment not completed", "eSewa did not complete this payment. Nothing was charged and the course stays locked.")
    }

    companion object {
        fun seedFile(): File = File(BackendStub.seedFile().parentFile, "esewa.json")

        fun load(): EsewaStore = EsewaStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject)
    }
}

/** eSewa's endpoints, added to the stand-in's routing by BackendStub. */
fun Route.esewaRoutes(data: StubData) {
    val store = EsewaStore.load()
    post("/esewa/merchant") { call.paymentAnswer(data) { _, body -> store.merchant(body) } }
    post("/esewa/login") { call.paymentAnswer(data) { _, body -> store.login(body) } }
    post("/esewa/session") { call.paymentAnswer(data) { _, body -> store.session(body) } }
    post("/esewa/pay") { call.paymentAnswer(data) { _, body -> store.pay(body) } }
}
