/*
 * Part of the backend stand-in (stubs/): the profile side — policy pages, the editable profile
 * details, the student's payment transactions and their invoices. Seeded from stubs/misc.json,
 * keyed by the user ids of seed.json; changes stay in memory.
 *
 * GET /api/policies/{type}            -> {title, terms: {heading, body (markdown)}}; type 1 privacy
 *                                        policy, 2 terms and conditions, 3 contact us; 404 other types
 * GET /api/profile/details            token -> {fullName, address, city, country}
 * PUT /api/profile                    token, {fullName, address?, city?, country?} -> {details, user};
 *                                        400 a name shorter than 2 letters or a field over 120
 *                                        characters. The saved name is answered in `user` and by
 *                                        GET /api/profile from then on.
 * GET /api/transactions               token, ?page=1&size=20 -> {items: [StudentTransaction], hasMore};
 *                                        the user's, newest first
 * GET /api/transactions/{id}/invoice  token -> {transactionId, number, issuedTo, issuedAt, currency,
 *                                        lines: [{label, amount}], total = sum of the lines}; 404 not
 *                                        the user's, 409 when the payment was not completed ("paid")
 * 401 without a valid session token (the session rules are StubData's).
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.File

/** The profile-side data of the stand-in, over the accounts of [data]. */
class MiscStore(seed: JsonObject, private val data: StubData) {

    private val policies: Map<String, JsonObject> =
        seed["policies"]?.jsonObject?.mapValues { it.value.jsonObject } ?: emptyMap()

    /** Address, city, country and a changed name, per user id. */
    private val profiles: MutableMap<String, MutableMap<String, String>> =
        seed["profiles"]?.jsonObject?.mapValues { (_, v) ->
            v.jsonObject.mapValues { it.value.str() ?: "" }.toMutableMap()
        }?.toMutableMap() ?: mutableMapOf()

    private val transactions: Map<String, List<JsonObject>> =
        seed["transactions"]?.jsonObject?.mapValues { (_, v) -> v.jsonArray.map { it.jsonObject } } ?: emptyMap()

    /** The user of a valid session; StubData refuses a missing or expired token with 401. */
    private fun user(token: String?): JsonObject = data.profile(token)

    private fun userId(token: String?): String =
        user(token)["id"].str() ?: throw StubError(401, "Signed out", "Sign in again.")

    // ---- policies ----

    fun policy(type: String): JsonObject =
        policies[type] ?: throw StubError(404, "Not found", "There is no such page.")

    // ---- profile ----

    @Synchronized
    fun profileDetails(token: String?): JsonObject {
        val user = user(token)
        return details(user, profiles[user["id"].str()].orEmpty())
    }

    @Synchronized
    fun updateProfile(token: String?, body: JsonObject): JsonObject {
        val user = user(token)
        val id = user["id"].str() ?: throw StubError(401, "Signed out", "Sign in again.")
        val name = body["fullName"].str()?.trim().orEmpty()
        if (name.count { it.isLetter() } < 2) throw StubError(400, "Check your details", "Enter your full name.")
        val fields = mapOf(
            "fullName" to name,
            "address" to body["address"].str()?.trim().orEmpty(),
            "city" to body["city"].str()?.trim().orEmpty(),
            "country" to body["country"].str()?.trim().orEmpty(),
        )
        fields.forEach { (key, value) ->
            if (value.length > 120) throw StubError(400, "Check your details", "$key is too long.")
        }
        val saved = profiles.getOrPut(id) { mutableMapOf() }
        saved.putAll(fields)
        data.rename(token, name)
        val details = details(user, saved)
        return buildJsonObject {
            put("details", details)
            put("user", buildJsonObject {
                user.forEach { (k, v) -> put(k, v) }
                put("fullName", name)
            })
        }
    }

    private fun details(user: JsonObject, saved: Map<String, String>): JsonObject = buildJsonObject {
        put("fullName", saved["fullName"] ?: user["fullName"].str() ?: "")
        put("address", saved["address"] ?: "")
        put("city", saved["city"] ?: "")
        put("country", saved["country"] ?: "")
    }

    // ---- transactions ----

    @Synchronized
    fun transactions(token: String?, page: Int, size: Int): JsonObject {
        if (page < 1 || size !in 1..100) throw StubError(400, "Bad request", "page starts at 1; size is 1 to 100.")
        val all = ownTransactions(userId(token)).sortedByDescending { it["createdAt"].str() ?: "" }
        val from = (page - 1) * size
        return buildJsonObject {
            put("items", JsonArray(all.drop(from).take(size).map { tx ->
                buildJsonObject { tx.filterKeys { it != "invoice" }.forEach { (k, v) -> put(k, v) } }
            }))
            put("hasMore", all.size > from + size)
        }
    }

    @Synchronized
    fun invoice(token: String?, transactionId: String): JsonObject {
        val user = user(token)
        val tx = ownTransactions(user["id"].str() ?: "").firstOrNull { it["id"].str() == transactionId }
            ?: throw StubError(404, "Not found", "This transaction is not there.")
        val invoice = tx["invoice"] as? JsonObject
        if (tx["status"].str() != "paid" || invoice == null) {
            throw StubError(409, "No invoice", "An invoice is issued once the payment is completed.")
        }
        val lines = invoice["lines"]?.jsonArray?.map { it.jsonObject }.orEmpty()
        return buildJsonObject {
            put("transactionId", transactionId)
            put("number", invoice["number"] ?: JsonNull)
            put("issuedTo", profiles[user["id"].str()]?.get("fullName") ?: user["fullName"].str() ?: "")
            put("issuedAt", tx["createdAt"] ?: JsonNull)
            put("currency", tx["currency"] ?: JsonNull)
            put("lines", JsonArray(lines))
            put("total", lines.sumOf { (it["amount"] as? JsonPrimitive)?.doubleOrNull ?: 0.0 })
        }
    }

    private fun ownTransactions(userId: String): List<JsonObject> = transactions[userId].orEmpty()

    companion object {
        /** stubs/misc.json: from the stub.miscSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.miscSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "misc.json")

        fun load(data: StubData): MiscStore =
            MiscStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data)
    }
}

private fun kotlinx.serialization.json.JsonElement?.str(): String? =
    (this as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

/** The profile-side endpoints, added to the stand-in's routing by BackendStub. */
fun Route.miscRoutes(data: StubData) {
    val store = MiscStore.load(data)
    get("/api/policies/{type}") { call.miscAnswer(data) { _, _ -> store.policy(call.parameters["type"] ?: "") } }
    get("/api/profile/details") { call.miscAnswer(data) { token, _ -> store.profileDetails(token) } }
    put("/api/profile") { call.miscAnswer(data) { token, body -> store.updateProfile(token, body) } }
    get("/api/transactions") {
        call.miscAnswer(data) { token, _ ->
            val query = call.request.queryParameters
            store.transactions(token, query["page"]?.toIntOrNull() ?: 1, query["size"]?.toIntOrNull() ?: 20)
        }
    }
    get("/api/transactions/{id}/invoice") {
        call.miscAnswer(data) { token, _ -> store.invoice(token, call.parameters["id"] ?: "") }
    }
}

private suspend fun ApplicationCall.miscAnswer(data: StubData, block: (String?, JsonObject) -> JsonObject) {
    val text = receiveText()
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
