/*
 * Part of the backend stand-in (stubs/): the staff tools. Seeded from stubs/staff.json, keyed by the
 * user ids of seed.json; changes stay in memory. Times in the seed are minutes from the start of the
 * stand-in, so the lists always look current.
 *
 * GET  /api/staff/payments               token -> {items: [payment proofs still waiting]}
 * GET  /api/staff/payments/{id}          token -> the payment; 404
 * POST /api/staff/payments/{id}/approve  token, {txn, amount, balance?, accessNow?} -> {ok}; 400 amount not
 *                                        above 0 or over the total, 409 already reviewed
 * POST /api/staff/payments/{id}/reject   token, {reason} -> {ok}; 400 blank reason, 409 already reviewed
 * GET  /api/staff/students               token, ?q= -> {items}: students whose name or phone holds q
 * GET  /api/staff/products               token, ?type=course|package -> {items} with their plans
 * POST /api/staff/enroll                 token, {type, studentId, productId, planId, paidAmount?, balanceAmount?,
 *                                        accessNow, dueDate?, method, txn?, note?, proof? (Base64)} -> {id, proof?:
 *                                        {verified, transactionId}}; 400 unknown student, product or plan, or no
 *                                        amount; 400 titled "proof_needed" without a proof unless paid in cash
 * POST /api/staff/enroll/{id}/photo      token, {photo (Base64)} -> {ok}; 400 no photo, 404 unknown enrolment
 * GET  /api/staff/classes                token -> {items: [classes of the user, by start]}
 * POST /api/staff/classes/{id}/start     token -> {links: [{url}]} (empty when the class has no meeting); 404
 * GET  /api/staff/courses                token -> {items}
 * GET  /api/staff/papers                 token -> {items: [{testId, title, waiting, late, oldestAt}]} of tests with
 *                                        papers not yet checked
 * GET  /api/staff/papers/{testId}        token -> {items: [handed-in papers]}; 404. A paper sent back from the
 *                                        annotation board (AnnotationStub.kt) is "checked"
 * GET  /api/staff/sales                  token, ?page=1&refundsOnly=false -> {items, hasMore, currency}; 5 a page,
 *                                        newest first; refundsOnly keeps the refunds alone
 * GET  /api/staff/payouts                token -> {items, currency}
 * 401 without a valid session token, 403 for users with no staff tools.
 */
package stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.time.Instant
import java.util.Base64

/** The staff tools' data of the stand-in, over the accounts of [data]. */
class StaffStubStore(seed: JsonObject, private val data: StubData, private val clock: () -> Long = System::currentTimeMillis) {

    private val started = clock()
    private val staff: Map<String, JsonObject> = seed["staff"]?.jsonObject?.mapValues { it.value.jsonObject } ?: emptyMap()
    private val reviewed = mutableMapOf<String, String>()
    private val enrolments = mutableMapOf<String, JsonObject>()
    private val photos = mutableMapOf<String, ByteArray>()
    private val checked = mutableSetOf<String>()

    private fun mine(token: String?): JsonObject {
        val id = (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")
        return staff[id] ?: throw StubError(403, "Not staff", "The staff tools are for the institute's staff.")
    }

    /** A seed time in minutes from the start as an ISO instant. */
    private fun at(minutes: Double): String = Instant.ofEpochMilli(started + (minutes * 60_000).toLong()).toString()

    private fun list(items: List<JsonElement>, vararg extra: Pair<String, JsonElement>) = JsonObject(mapOf("items" to JsonArray(items)) + extra)

    private val ok = buildJsonObject { put("ok", true) }

    @Synchronized
    fun payments(token: String?): JsonObject = list(mine(token).items("payments").filter { it.str("id") !in reviewed }.map(::payment))

    @Synchronized
    fun payment(token: String?, id: String): JsonObject = payment(find(mine(token).items("payments"), id))

    private fun payment(p: JsonObject) = JsonObject(p - "sentMinutes" + ("sentAt" to JsonPrimitive(at(p.num("sentMinutes")))))

    @Synchronized
    fun approve(token: String?, id: String, body: JsonObject): JsonObject {
        val p = open(token, id)
        val amount = (body["amount"] as? JsonPrimitive)?.doubleOrNull
            ?: throw StubError(400, "No amount", "Enter the amount paid.")
        if (amount <= 0.0) throw StubError(400, "No amount", "Enter the amount paid.")
        if (p["total"] != null && amount > p.num("total")) throw StubError(400, "Too much", "The amount is more than the plan's price.")
        reviewed[id] = "approved"
        return ok
    }

    @Synchronized
    fun reject(token: String?, id: String, body: JsonObject): JsonObject {
        open(token, id)
        if (body.str("reason").isNullOrBlank()) throw StubError(400, "No reason", "Say why the payment is rejected.")
        reviewed[id] = "rejected"
        return ok
    }

    private fun open(token: String?, id: String): JsonObject {
        val p = find(mine(token).items("payments"), id)
        if (id in reviewed) throw StubError(409, "Already reviewed", "This payment was already ${reviewed[id]}.")
        return p
    }

    @Synchronized
    fun students(token: String?, q: String?): JsonObject {
        val query = q.orEmpty().trim().lowercase()
        return list(mine(token).items("students").filter {
            query.isNotEmpty() && (it.str("name").orEmpty().lowercase().contains(query) || it.str("phone").orEmpty().contains(query))
        })
    }

    @Synchronized
    fun products(token: String?, type: String?): JsonObject = list(mine(token).items("products").filter { it.str("kind") == (type ?: "course") })

    @Synchronized
    fun enroll(token: String?, body: JsonObject): JsonObject {
        val me = mine(token)
        me.items("students").firstOrNull { it.str("id") == body.str("studentId") } ?: throw StubError(400, "Unknown student", "Choose the student again.")
        val product = me.items("products").firstOrNull { it.str("id") == body.str("productId") && it.str("kind") == body.str("type") }
            ?: throw StubError(400, "Unknown course", "Choose the course or package again.")
        val plan = product.items("plans").firstOrNull { it.str("id") == body.str("planId") } ?: throw StubError(400, "Unknown plan", "Choose the plan again.")
        val paid = (body["paidAmount"] as? JsonPrimitive)?.doubleOrNull ?: plan.num("price")
        if (paid <= 0.0) throw StubError(400, "No amount", "Enter the amount paid.")
        val proof = body.str("proof")?.let { decode(it) ?: throw StubError(400, "Bad photo", "The proof photo could not be read.") }
        if (proof == null && body.str("method") != "cash") throw StubError(400, "proof_needed", "Add a photo of the payment proof.")
        val id = "tx-${1001 + enrolments.size}"
        enrolments[id] = JsonObject(body - "proof")
        proof?.let { photos[id] = it }
        return buildJsonObject {
            put("id", id)
            if (proof != null) put("proof", buildJsonObject { put("verified", true); put("transactionId", id) })
        }
    }

    @Synchronized
    fun savePhoto(token: String?, id: String, body: JsonObject): JsonObject {
        mine(token)
        if (id !in enrolments) throw StubError(404, "Not found", "That enrolment is not known.")
        photos[id] = body.str("photo")?.let(::decode) ?: throw StubError(400, "No photo", "Add the photo.")
        return ok
    }

    @Synchronized
    fun classes(token: String?): JsonObject = list(mine(token).items("classes").sortedBy { it.num("startMinutes") }.map(::classJson))

    private fun classJson(c: JsonObject) = buildJsonObject {
        put("id", c.str("id"))
        put("title", c.str("title"))
        put("start", at(c.num("startMinutes")))
        put("end", at(c.num("startMinutes") + c.num("minutes")))
        c.str("room")?.let { put("room", it) }
    }

    @Synchronized
    fun startClass(token: String?, id: String): JsonObject {
        val c = find(mine(token).items("classes"), id)
        return buildJsonObject {
            put("links", JsonArray(listOfNotNull(c.str("meetingUrl")?.let { url -> buildJsonObject { put("url", url) } })))
        }
    }

    @Synchronized
    fun courses(token: String?): JsonObject = list(mine(token).items("courses"))

    @Synchronized
    fun papers(token: String?): JsonObject = list(mine(token).items("papers").mapNotNull { test ->
        val open = rows(test).filter { it.str("status") != "checked" }
        if (open.isEmpty()) null else buildJsonObject {
            put("testId", test.str("testId"))
            put("title", test.str("title"))
            put("waiting", open.size)
            put("late", open.count { (it["isLate"] as? JsonPrimitive)?.booleanOrNull == true })
            put("oldestAt", at(open.minOf { it.num("handedInMinutes") }))
        }
    })

    @Synchronized
    fun paperQueue(token: String?, testId: String): JsonObject {
        val test = mine(token).items("papers").firstOrNull { it.str("testId") == testId } ?: throw StubError(404, "Not found", "That test is not known.")
        return list(rows(test).map { JsonObject(it - "handedInMinutes" + ("handedInAt" to JsonPrimitive(at(it.num("handedInMinutes"))))) })
    }

    /** The rows of [test], those sent back from the annotation board as checked. */
    private fun rows(test: JsonObject) = test.items("rows").map { if (it.str("id") in checked) JsonObject(it + ("status" to JsonPrimitive("checked"))) else it }

    /** A handed-in paper by id as the annotation board opens it: {id, title, url}; 404. */
    @Synchronized
    fun paper(token: String?, id: String): JsonObject {
        val (test, row) = mine(token).items("papers").firstNotNullOfOrNull { t -> t.items("rows").firstOrNull { it.str("id") == id }?.let { t to it } }
            ?: throw StubError(404, "Not found", "There is no such paper.")
        return buildJsonObject {
            put("id", id)
            put("title", "${test.str("title")} · ${(row["student"] as? JsonObject)?.str("name") ?: "A student"}")
            put("url", "api/files/" + row.str("file"))
        }
    }

    /** Marks the paper [id] checked (sent back from the annotation board). */
    @Synchronized
    fun check(token: String?, id: String) {
        paper(token, id)
        checked += id
    }

    @Synchronized
    fun sales(token: String?, page: Int, refundsOnly: Boolean): JsonObject {
        val me = mine(token)
        val all = me.items("sales").filter { !refundsOnly || it.str("kind") == "refund" }.sortedByDescending { it.str("date") }
        val from = (page.coerceAtLeast(1) - 1) * SALES_PAGE
        return list(all.drop(from).take(SALES_PAGE), "hasMore" to JsonPrimitive(all.size > from + SALES_PAGE), "currency" to JsonPrimitive(me.str("currency") ?: "NPR"))
    }

    @Synchronized
    fun payouts(token: String?): JsonObject {
        val me = mine(token)
        return list(me.items("payouts"), "currency" to JsonPrimitive(me.str("currency") ?: "NPR"))
    }

    private fun find(items: List<JsonObject>, id: String) = items.firstOrNull { it.str("id") == id } ?: throw StubError(404, "Not found", "That item is not known.")

    private fun decode(text: String): ByteArray? = runCatching { Base64.getDecoder().decode(text) }.getOrNull()?.takeIf { it.isNotEmpty() }

    companion object {
        const val SALES_PAGE = 5

        fun seedFile(): File = System.getProperty("stub.staffSeed")?.let(::File) ?: File(BackendStub.seedFile().parentFile, "staff.json")

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): StaffStubStore =
            StaffStubStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data, clock)
    }
}

/** The staff tools' endpoints, added to the stand-in's routing by BackendStub; the store is returned for the annotation board. */
fun Route.staffRoutes(data: StubData): StaffStubStore {
    val store = StaffStubStore.load(data)
    get("/api/staff/payments") { call.hrAnswer(data) { token, _ -> store.payments(token) } }
    get("/api/staff/payments/{id}") { val id = call.parameters["id"].orEmpty(); call.hrAnswer(data) { token, _ -> store.payment(token, id) } }
    post("/api/staff/payments/{id}/approve") { val id = call.parameters["id"].orEmpty(); call.hrAnswer(data) { token, body -> store.approve(token, id, body) } }
    post("/api/staff/payments/{id}/reject") { val id = call.parameters["id"].orEmpty(); call.hrAnswer(data) { token, body -> store.reject(token, id, body) } }
    get("/api/staff/students") { val q = call.request.queryParameters["q"]; call.hrAnswer(data) { token, _ -> store.students(token, q) } }
    get("/api/staff/products") { val t = call.request.queryParameters["type"]; call.hrAnswer(data) { token, _ -> store.products(token, t) } }
    post("/api/staff/enroll") { call.hrAnswer(data) { token, body -> store.enroll(token, body) } }
    post("/api/staff/enroll/{id}/photo") { val id = call.parameters["id"].orEmpty(); call.hrAnswer(data) { token, body -> store.savePhoto(token, id, body) } }
    get("/api/staff/classes") { call.hrAnswer(data) { token, _ -> store.classes(token) } }
    post("/api/staff/classes/{id}/start") { val id = call.parameters["id"].orEmpty(); call.hrAnswer(data) { token, _ -> store.startClass(token, id) } }
    get("/api/staff/courses") { call.hrAnswer(data) { token, _ -> store.courses(token) } }
    get("/api/staff/papers") { call.hrAnswer(data) { token, _ -> store.papers(token) } }
    get("/api/staff/papers/{testId}") { val id = call.parameters["testId"].orEmpty(); call.hrAnswer(data) { token, _ -> store.paperQueue(token, id) } }
    get("/api/staff/sales") {
        val q = call.request.queryParameters
        call.hrAnswer(data) { token, _ -> store.sales(token, q["page"]?.toIntOrNull() ?: 1, q["refundsOnly"] == "true") }
    }
    get("/api/staff/payouts") { call.hrAnswer(data) { token, _ -> store.payouts(token) } }
    return store
}

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
private fun JsonObject.num(key: String): Double = (this[key] as? JsonPrimitive)?.doubleOrNull ?: 0.0
private fun JsonObject.items(key: String): List<JsonObject> = (this[key] as? JsonArray)?.map { it.jsonObject }.orEmpty()
