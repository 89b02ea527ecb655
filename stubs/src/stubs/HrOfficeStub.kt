/*
 * Part of the backend stand-in (stubs/): the staff side — pay (and, as they come, HR, expense
 * claims, attendance, staff tools, deliveries). Seeded from stubs/hr-office.json, keyed by the user
 * ids of seed.json; changes stay in memory.
 *
 * GET /api/payroll/status           token -> {isEmployee, isDisplay, isShow, currency, hasIncentive,
 *                                    hasTeachingPay, advanceCount}
 * GET /api/payroll/payslips         token, ?page=1&size=12 -> {items: [PaySlipRow], hasMore}; newest
 *                                    first, slips the office still prepares ("draft") left out
 * GET /api/payroll/payslips/{id}    token -> PaySlip with gross, totalDeduction and net summed; 404
 * GET /api/payroll/payslips/{id}/pdf token -> {url}: a link to GET /files/payslips/{id}.pdf on this server
 * GET /files/payslips/{id}.pdf      -> a one-page PDF of the slip (the link is the ticket; no token)
 * GET /api/payroll/incentive        token, ?month=yyyy-MM -> {month, months, planName, currency, lines:
 *                                    [{label, detail, count, amount = count × rate}], total, isFinal};
 *                                    without month the newest; 404 unknown month
 * GET /api/payroll/teaching         the same for the teaching pay plan (no plan: planName null, no lines)
 * GET /api/payroll/advances         token -> {items: [PayAdvance with paid and balance from the slips
 *                                    that took a part], slipId: the newest slip}
 * 403 for pay data when the user is not an employee; 401 without a valid session token.
 *
 * GET  /api/deliveries/config       -> {office{name, address, phone, lat, lng}, region{code, name}, currency, canCollect}
 * GET  /api/deliveries              token -> {items: [Shipment]} of the user, newest first
 * GET  /api/deliveries/{id}         token -> Shipment: status {key, label, color}, steps (placed, packed,
 *                                    on the way, delivered: done|now|todo with times), address or collect,
 *                                    cod, rider {lat, lng, seenAt} while on the way, reply; 404 not the user's
 * POST /api/deliveries/lookup       token, {text, pin?} -> {address}: the text with its known area's city
 *                                    added; 404 when no known area is named in it
 * POST /api/deliveries/{id}/address token, {collect, address, phone, pin?} -> Shipment; 400 no address for
 *                                    delivery or a phone of fewer than 7 digits, 409 once delivered
 * POST /api/deliveries/{id}/received token -> Shipment now delivered (cash due becomes paid); 409 before it
 *                                    is on its way (or ready to collect) or when already delivered
 * POST /api/deliveries/{id}/problem token, {message} -> {reply}; 400 empty message
 *
 * GET  /api/accounts/status          token -> {active, canSubmit, canApprove, currency, waiting (claims
 *                                     waiting for the user's approval), calendar, timezone}
 * GET  /api/accounts/claims          token, ?page=1&size=10 -> {items: [claim rows], hasMore}; the user's
 *                                     claims, newest day first
 * GET  /api/accounts/claims/{id}     token -> the claim (the user's own, or one the user approves), with
 *                                     remaining = amount - payments once approved, canDecide; 404
 * GET  /api/accounts/heads           token -> {items: [{id, name, section}]}
 * POST /api/accounts/claims          token, {amount, day, headId, note, bill?, billType?} -> the new claim,
 *                                     waiting for the user's approver; 400 amount not above 0, day not
 *                                     yyyy-MM-dd or in the future, unknown head, note over 500, bill not Base64
 * GET  /api/accounts/bills/{id}/link token -> {url}: GET /files/bills/{id} on this server (the link is the
 *                                     ticket); 404 when the bill is not on a claim the user may see
 * GET  /api/accounts/approvals       token -> {items: [claim rows]} waiting for the user's approval
 * POST /api/accounts/approvals/{id}  token, {approve, note} -> the decided claim; 400 no note when not
 *                                     approving, 404 not the user's to decide, 409 already decided
 * 403 for claims when the user is not on the staff list.
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.File

/** The staff-side data of the stand-in, over the accounts of [data]. */
class HrOfficeStore(seed: JsonObject, private val data: StubData, private val clock: () -> Long = System::currentTimeMillis) {

    private val payroll: Map<String, JsonObject> =
        seed["payroll"]?.jsonObject?.mapValues { it.value.jsonObject } ?: emptyMap()

    private val deliveries = Deliveries(seed["deliveries"]?.jsonObject ?: JsonObject(emptyMap()), clock)

    private val accounts = Accounts(seed["accounts"]?.jsonObject ?: JsonObject(emptyMap()), clock)

    /** The user of a valid session; StubData refuses a missing or expired token with 401. */
    fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    // ---- pay ----

    @Synchronized
    fun payStatus(token: String?): JsonObject {
        val pay = payroll[userId(token)]
        return buildJsonObject {
            put("isEmployee", pay.bool("isEmployee"))
            put("isDisplay", pay?.bool("isDisplay") ?: true)
            put("isShow", pay.bool("isShow"))
            put("currency", pay?.str("currency") ?: "")
            put("hasIncentive", pay?.get("incentive") is JsonObject)
            put("hasTeachingPay", pay?.get("teaching") is JsonObject)
            put("advanceCount", if (pay == null) 0 else advances(pay).count { it.num("balance") > 0.0 })
        }
    }

    @Synchronized
    fun paySlips(token: String?, page: Int, size: Int): JsonObject {
        if (page < 1 || size !in 1..100) throw StubError(400, "Bad request", "page starts at 1; size is 1 to 100.")
        val pay = employee(token)
        val slips = issuedSlips(pay)
        val from = (page - 1) * size
        return buildJsonObject {
            put("items", JsonArray(slips.drop(from).take(size).map { slipRow(pay, it) }))
            put("hasMore", slips.size > from + size)
        }
    }

    @Synchronized
    fun paySlip(token: String?, id: String): JsonObject {
        val pay = employee(token)
        val slip = issuedSlips(pay).firstOrNull { it.str("id") == id }
            ?: throw StubError(404, "Not found", "This payslip is not there.")
        val gross = slip.lines("earnings").sumOf { it.num("amount") }
        val deduction = slip.lines("deductions").sumOf { it.num("amount") }
        return buildJsonObject {
            slip.forEach { (k, v) -> put(k, v) }
            put("employeeName", pay.str("employeeName") ?: "")
            put("designation", pay.str("designation") ?: "")
            put("currency", pay.str("currency") ?: "")
            put("gross", gross)
            put("totalDeduction", deduction)
            put("net", gross - deduction)
        }
    }

    /** The path of the slip's PDF on this server, once the slip is the caller's. */
    @Synchronized
    fun paySlipPdfPath(token: String?, id: String): String {
        paySlip(token, id)
        return "/files/payslips/$id.pdf"
    }

    /** Any issued slip by id (the link is the ticket), as a one-page PDF. */
    @Synchronized
    fun paySlipPdf(id: String): ByteArray? {
        for ((_, pay) in payroll) {
            val slip = issuedSlips(pay).firstOrNull { it.str("id") == id } ?: continue
            val gross = slip.lines("earnings").sumOf { it.num("amount") }
            val net = gross - slip.lines("deductions").sumOf { it.num("amount") }
            return onePagePdf(listOf(
                "Payslip ${slip.str("month")}",
                pay.str("employeeName").orEmpty(),
                "Gross ${pay.str("currency").orEmpty()} $gross",
                "Net ${pay.str("currency").orEmpty()} $net",
            ))
        }
        return null
    }

    @Synchronized
    fun payMonth(token: String?, kind: String, month: String?): JsonObject {
        val pay = employee(token)
        val plan = pay[kind] as? JsonObject
        val currency = pay.str("currency") ?: ""
        if (plan == null) {
            return buildJsonObject {
                put("month", month ?: "")
                put("months", JsonArray(emptyList()))
                put("planName", JsonNull)
                put("currency", currency)
                put("lines", JsonArray(emptyList()))
                put("total", 0.0)
                put("isFinal", false)
            }
        }
        val months = plan["months"]?.jsonObject ?: JsonObject(emptyMap())
        val names = months.keys.sortedDescending()
        val chosen = month ?: names.firstOrNull()
        val entry = chosen?.let { months[it] as? JsonObject }
            ?: throw StubError(404, "Not found", "Nothing for this month.")
        val lines = entry.lines("lines").map { line ->
            buildJsonObject {
                put("label", line.str("label") ?: "")
                line.str("detail")?.let { put("detail", it) }
                put("count", line.num("count"))
                put("amount", line.num("count") * line.num("rate"))
            }
        }
        return buildJsonObject {
            put("month", chosen)
            put("months", JsonArray(names.map(::JsonPrimitive)))
            put("planName", plan.str("planName") ?: "")
            put("currency", currency)
            put("lines", JsonArray(lines))
            put("total", lines.sumOf { it.num("amount") })
            put("isFinal", entry.bool("isFinal"))
        }
    }

    @Synchronized
    fun payAdvances(token: String?): JsonObject {
        val pay = employee(token)
        return buildJsonObject {
            put("items", JsonArray(advances(pay)))
            issuedSlips(pay).firstOrNull()?.str("id")?.let { put("slipId", it) }
        }
    }

    // ---- deliveries ----

    fun deliveryConfig(): JsonObject = deliveries.config

    @Synchronized
    fun shipments(token: String?): JsonObject = deliveries.list(userId(token))

    @Synchronized
    fun shipment(token: String?, id: String): JsonObject = deliveries.json(deliveries.mine(userId(token), id))

    @Synchronized
    fun lookupAddress(token: String?, body: JsonObject): JsonObject {
        userId(token)
        return deliveries.lookup(body.str("text").orEmpty())
    }

    @Synchronized
    fun saveAddress(token: String?, id: String, body: JsonObject): JsonObject =
        deliveries.saveAddress(deliveries.mine(userId(token), id), body)

    @Synchronized
    fun received(token: String?, id: String): JsonObject = deliveries.received(deliveries.mine(userId(token), id))

    @Synchronized
    fun problem(token: String?, id: String, body: JsonObject): JsonObject =
        deliveries.problem(deliveries.mine(userId(token), id), body.str("message").orEmpty())

    // ---- expense claims ----

    @Synchronized
    fun accStatus(token: String?): JsonObject = accounts.status(userId(token))

    @Synchronized
    fun accClaims(token: String?, page: Int, size: Int): JsonObject {
        if (page < 1 || size !in 1..100) throw StubError(400, "Bad request", "page starts at 1; size is 1 to 100.")
        return accounts.claims(accounts.staff(userId(token)), page, size)
    }

    @Synchronized
    fun accClaim(token: String?, id: String): JsonObject = accounts.claim(accounts.staff(userId(token)), id)

    @Synchronized
    fun accHeads(token: String?): JsonObject {
        accounts.staff(userId(token))
        return accounts.heads()
    }

    @Synchronized
    fun accSend(token: String?, body: JsonObject): JsonObject = accounts.send(accounts.staff(userId(token)), body)

    @Synchronized
    fun accBillPath(token: String?, billId: String): String = accounts.billPath(accounts.staff(userId(token)), billId)

    @Synchronized
    fun accBill(billId: String): Pair<ByteArray, String>? = accounts.bill(billId)

    @Synchronized
    fun accApprovals(token: String?): JsonObject = accounts.approvals(accounts.staff(userId(token)))

    @Synchronized
    fun accDecide(token: String?, id: String, body: JsonObject): JsonObject =
        accounts.decide(accounts.staff(userId(token)), id, body)

    private fun employee(token: String?): JsonObject {
        val pay = payroll[userId(token)]
        if (pay == null || !pay.bool("isEmployee")) throw StubError(403, "Not on the staff list", "Ask the office to add you as an employee.")
        return pay
    }

    /** Slips the office has approved or paid, newest month first. */
    private fun issuedSlips(pay: JsonObject): List<JsonObject> =
        pay.lines("payslips").filter { it.str("status") != "draft" }.sortedByDescending { it.str("month") }

    private fun slipRow(pay: JsonObject, slip: JsonObject): JsonObject {
        val net = slip.lines("earnings").sumOf { it.num("amount") } - slip.lines("deductions").sumOf { it.num("amount") }
        return buildJsonObject {
            listOf("id", "month", "status", "startDate", "endDate", "postingDate").forEach { key ->
                slip.str(key)?.let { put(key, it) }
            }
            put("employeeName", pay.str("employeeName") ?: "")
            put("rangeStart", net)
            put("rangeEnd", net)
            put("currency", pay.str("currency") ?: "")
        }
    }

    /** Each advance with what the issued slips took of it. */
    private fun advances(pay: JsonObject): List<JsonObject> {
        val issued = issuedSlips(pay).mapNotNull { it.str("id") }.toSet()
        return pay.lines("advances").map { adv ->
            val slips = adv["repaidSlips"]?.jsonArray?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()
                .filter { it in issued }
            val amount = adv.num("amount")
            val paid = minOf(amount, adv.num("repaid") + slips.size * adv.num("monthlyDeduction"))
            buildJsonObject {
                listOf("id", "kind", "title", "postingDate").forEach { key -> adv.str(key)?.let { put(key, it) } }
                put("amount", amount)
                put("paid", paid)
                put("balance", amount - paid)
                adv["monthlyDeduction"]?.let { put("monthlyDeduction", it) }
                put("status", if (amount - paid > 0.0) "open" else "repaid")
                slips.maxOrNull()?.let { put("lastSlipId", it) }
            }
        }
    }

    companion object {
        /** stubs/hr-office.json: from the stub.hrSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.hrSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "hr-office.json")

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): HrOfficeStore =
            HrOfficeStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data, clock)
    }
}

/** The staff-side endpoints, added to the stand-in's routing by BackendStub. */
fun Route.hrOfficeRoutes(data: StubData) {
    val store = HrOfficeStore.load(data)
    get("/api/payroll/status") { call.hrAnswer(data) { token, _ -> store.payStatus(token) } }
    get("/api/payroll/payslips") {
        val q = call.request.queryParameters
        call.hrAnswer(data) { token, _ ->
            store.paySlips(token, q["page"]?.toIntOrNull() ?: 1, q["size"]?.toIntOrNull() ?: 12)
        }
    }
    get("/api/payroll/payslips/{id}") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.paySlip(token, id) }
    }
    get("/api/payroll/payslips/{id}/pdf") {
        val id = call.parameters["id"].orEmpty()
        val local = call.request.local
        call.hrAnswer(data) { token, _ ->
            val path = store.paySlipPdfPath(token, id)
            buildJsonObject { put("url", "${local.scheme}://${local.serverHost}:${local.serverPort}$path") }
        }
    }
    get("/files/payslips/{file}") {
        val id = call.parameters["file"].orEmpty().removeSuffix(".pdf")
        val pdf = store.paySlipPdf(id)
        if (pdf == null) call.respondText("Not found", ContentType.Text.Plain, HttpStatusCode.NotFound)
        else call.respondBytes(pdf, ContentType.Application.Pdf)
    }
    get("/api/payroll/incentive") {
        val month = call.request.queryParameters["month"]
        call.hrAnswer(data) { token, _ -> store.payMonth(token, "incentive", month) }
    }
    get("/api/payroll/teaching") {
        val month = call.request.queryParameters["month"]
        call.hrAnswer(data) { token, _ -> store.payMonth(token, "teaching", month) }
    }
    get("/api/payroll/advances") { call.hrAnswer(data) { token, _ -> store.payAdvances(token) } }

    get("/api/accounts/status") { call.hrAnswer(data) { token, _ -> store.accStatus(token) } }
    get("/api/accounts/claims") {
        val q = call.request.queryParameters
        call.hrAnswer(data) { token, _ ->
            store.accClaims(token, q["page"]?.toIntOrNull() ?: 1, q["size"]?.toIntOrNull() ?: 10)
        }
    }
    post("/api/accounts/claims") { call.hrAnswer(data) { token, body -> store.accSend(token, body) } }
    get("/api/accounts/claims/{id}") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.accClaim(token, id) }
    }
    get("/api/accounts/heads") { call.hrAnswer(data) { token, _ -> store.accHeads(token) } }
    get("/api/accounts/bills/{id}/link") {
        val id = call.parameters["id"].orEmpty()
        val local = call.request.local
        call.hrAnswer(data) { token, _ ->
            val path = store.accBillPath(token, id)
            buildJsonObject { put("url", "${local.scheme}://${local.serverHost}:${local.serverPort}$path") }
        }
    }
    get("/files/bills/{id}") {
        val bill = store.accBill(call.parameters["id"].orEmpty())
        if (bill == null) call.respondText("Not found", ContentType.Text.Plain, HttpStatusCode.NotFound)
        else call.respondBytes(bill.first, ContentType.parse(bill.second))
    }
    get("/api/accounts/approvals") { call.hrAnswer(data) { token, _ -> store.accApprovals(token) } }
    post("/api/accounts/approvals/{id}") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, body -> store.accDecide(token, id, body) }
    }

    get("/api/deliveries/config") { call.hrAnswer(data) { _, _ -> store.deliveryConfig() } }
    get("/api/deliveries") { call.hrAnswer(data) { token, _ -> store.shipments(token) } }
    post("/api/deliveries/lookup") { call.hrAnswer(data) { token, body -> store.lookupAddress(token, body) } }
    get("/api/deliveries/{id}") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.shipment(token, id) }
    }
    post("/api/deliveries/{id}/address") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, body -> store.saveAddress(token, id, body) }
    }
    post("/api/deliveries/{id}/received") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.received(token, id) }
    }
    post("/api/deliveries/{id}/problem") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, body -> store.problem(token, id, body) }
    }
}

/** The staff's expense claims: sent, approved or not, paid back. */
private class Accounts(seed: JsonObject, private val clock: () -> Long) {

    class Claim(
        val id: String,
        val staffId: String,
        val headId: String,
        val amount: Long,
        val day: String,
        val note: String,
        var status: String,
        val approverId: String,
        val sentAt: String,
        val source: JsonObject,
        val bills: List<Bill>,
        var decidedBy: String,
        var rejectionReason: String,
    )

    class Bill(val id: String, val mimeType: String, val bytes: ByteArray?)

    private val config = seed["config"]?.jsonObject ?: JsonObject(emptyMap())
    private val staff: Map<String, JsonObject> = seed["staff"]?.jsonObject?.mapValues { it.value.jsonObject } ?: emptyMap()
    private val heads = seed.lines("heads")
    private val claims: MutableList<Claim> = seed.lines("claims").map { c ->
        Claim(
            id = c.str("id")!!, staffId = c.str("staffId").orEmpty(), headId = c.str("headId").orEmpty(),
            amount = c.num("amount").toLong(), day = c.str("day").orEmpty(), note = c.str("note").orEmpty(),
            status = c.str("status") ?: "waiting", approverId = c.str("approverId").orEmpty(),
            sentAt = c.str("sentAt").orEmpty(), source = c,
            bills = c.lines("bills").map { Bill(it.str("id")!!, it.str("mimeType") ?: "image/png", null) },
            decidedBy = c.str("decidedBy").orEmpty(), rejectionReason = c.str("rejectionReason").orEmpty(),
        )
    }.toMutableList()
    private var nextNumber = 1000

    private val currency get() = config.str("currency").orEmpty()

    fun status(userId: String): JsonObject {
        val me = staff[userId]
        return buildJsonObject {
            put("active", me != null)
            put("canSubmit", me.bool("canSubmit"))
            put("canApprove", me.bool("canApprove"))
            put("currency", currency)
            put("waiting", if (me == null) 0 else claims.count { it.approverId == userId && it.status == "waiting" })
            put("calendar", config.str("calendar") ?: "AD")
            put("timezone", config.str("timezone").orEmpty())
        }
    }

    /** The user's id once the user is on the staff list. */
    fun staff(userId: String): String {
        if (staff[userId] == null) throw StubError(403, "Not on the staff list", "Ask the office to add you as staff.")
        return userId
    }

    fun claims(me: String, page: Int, size: Int): JsonObject {
        val mine = claims.filter { it.staffId == me }.sortedWith(compareByDescending<Claim> { it.day }.thenByDescending { it.sentAt })
        val from = (page - 1) * size
        return buildJsonObject {
            put("items", JsonArray(mine.drop(from).take(size).map(::row)))
            put("hasMore", mine.size > from + size)
        }
    }

    fun heads(): JsonObject = buildJsonObject { put("items", JsonArray(heads)) }

    fun claim(me: String, id: String): JsonObject = json(visible(me, id), me)

    fun send(me: String, body: JsonObject): JsonObject {
        val amount = body.num("amount").toLong()
        if (amount <= 0L) throw StubError(400, "Check your claim", "Write the amount you paid.")
        val day = body.str("day").orEmpty()
        val date = runCatching { java.time.LocalDate.parse(day) }.getOrNull()
            ?: throw StubError(400, "Check your claim", "Write the day you paid as yyyy-mm-dd.")
        val today = java.time.Instant.ofEpochMilli(clock()).atZone(java.time.ZoneOffset.UTC).toLocalDate().plusDays(1)
        if (date.isAfter(today)) throw StubError(400, "Check your claim", "The day you paid cannot be in the future.")
        val headId = body.str("headId").orEmpty()
        if (heads.none { it.str("id") == headId }) throw StubError(400, "Check your claim", "Pick what it was for.")
        val note = body.str("note").orEmpty()
        if (note.length > 500) throw StubError(400, "Check your claim", "The note is longer than 500 characters.")
        val bytes = body.str("bill")?.let {
            runCatching { java.util.Base64.getDecoder().decode(it) }.getOrNull()
                ?: throw StubError(400, "Check your claim", "The bill could not be read.")
        }
        val n = nextNumber++
        val id = "c-$n"
        val claim = Claim(
            id = id, staffId = me, headId = headId, amount = amount, day = day, note = note, status = "waiting",
            approverId = staff[me]?.str("approverId").orEmpty(),
            sentAt = java.time.Instant.ofEpochMilli(clock()).toString(),
            source = buildJsonObject { put("number", "EXP-$n") },
            bills = if (bytes == null) emptyList() else listOf(Bill("b-$n", body.str("billType") ?: "image/jpeg", bytes)),
            decidedBy = "", rejectionReason = "",
        )
        claims += claim
        return json(claim, me)
    }

    fun billPath(me: String, billId: String): String {
        val claim = claims.firstOrNull { c -> c.bills.any { it.id == billId } && (c.staffId == me || c.approverId == me) }
            ?: throw StubError(404, "Not found", "This bill is not there.")
        return "/files/bills/${claim.bills.first { it.id == billId }.id}"
    }

    /** A bill by id (the link is the ticket): its bytes and type; seeded bills are a plain grey page. */
    fun bill(billId: String): Pair<ByteArray, String>? {
        val bill = claims.flatMap { it.bills }.firstOrNull { it.id == billId } ?: return null
        bill.bytes?.let { return it to bill.mimeType }
        if (bill.mimeType == "application/pdf") return onePagePdf(listOf("Bill $billId")) to bill.mimeType
        val image = java.awt.image.BufferedImage(300, 420, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = java.awt.Color(0xEE, 0xEE, 0xEE)
        g.fillRect(0, 0, 300, 420)
        g.dispose()
        val out = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(image, "png", out)
        return out.toByteArray() to "image/png"
    }

    fun approvals(me: String): JsonObject = buildJsonObject {
        put("items", JsonArray(claims.filter { it.approverId == me && it.status == "waiting" }.sortedBy { it.sentAt }.map(::row)))
    }

    fun decide(me: String, id: String, body: JsonObject): JsonObject {
        val claim = claims.firstOrNull { it.id == id && it.approverId == me }
            ?: throw StubError(404, "Not found", "This expense is not yours to decide.")
        if (claim.status != "waiting") throw StubError(409, "Already decided", "This expense was decided already.")
        val approve = body.bool("approve")
        val note = body.str("note").orEmpty().trim()
        if (!approve && note.isBlank()) throw StubError(400, "Write a note", "Say why you do not approve it.")
        claim.status = if (approve) "approved" else "rejected"
        claim.decidedBy = staff[me]?.str("name").orEmpty()
        claim.rejectionReason = if (approve) "" else note
        return json(claim, me)
    }

    private fun visible(me: String, id: String): Claim =
        claims.firstOrNull { it.id == id && (it.staffId == me || it.approverId == me) }
            ?: throw StubError(404, "Not found", "This claim is not there.")

    private fun headName(id: String) = heads.firstOrNull { it.str("id") == id }?.str("name").orEmpty()

    private fun staffName(id: String) = staff[id]?.str("name").orEmpty()

    private fun paid(c: Claim) = c.source.lines("payments").sumOf { it.num("amount") }.toLong()

    private fun row(c: Claim): JsonObject = buildJsonObject {
        put("id", c.id)
        put("date", c.day)
        put("chargeType", headName(c.headId))
        if (c.note.isNotBlank()) put("description", c.note)
        put("amount", c.amount)
        put("currency", currency)
        put("status", c.status)
        put("staffName", staffName(c.staffId))
        put("createdAt", c.day)
        put("createdBy", staffName(c.staffId))
        put("note", c.note)
        put("billCount", c.bills.size)
        put("rejectionReason", c.rejectionReason)
    }

    private fun json(c: Claim, me: String): JsonObject = buildJsonObject {
        put("id", c.id)
        put("kind", "claim")
        put("status", c.status)
        put("title", headName(c.headId))
        put("amount", c.amount)
        put("currency", currency)
        put("institute", config.str("institute").orEmpty())
        put("reference", c.source.str("number") ?: c.id.uppercase())
        put("rejectionReason", c.rejectionReason)
        put("payments", c.source["payments"] ?: JsonArray(emptyList()))
        put("remaining", if (c.status == "approved" || c.status == "paid") c.amount - paid(c) else 0L)
        put("bills", JsonArray(c.bills.map { b -> buildJsonObject { put("id", b.id); put("mimeType", b.mimeType) } }))
        put("isClaimed", true)
        put("enteredBy", staffName(c.staffId))
        put("purpose", c.note)
        listOf("vendor", "billNo").forEach { key -> put(key, c.source.str(key).orEmpty()) }
        put("tax", c.source.num("tax").toLong())
        put("withheld", c.source.num("withheld").toLong())
        put("number", c.source.str("number").orEmpty())
        put("sentAt", c.sentAt)
        put("decidedBy", c.decidedBy)
        put("canDecide", c.approverId == me && c.status == "waiting")
    }
}

/** The students' shipments, moved along by their answers. */
private class Deliveries(seed: JsonObject, private val clock: () -> Long) {

    class Rec(
        val id: String,
        val userId: String,
        val source: JsonObject,
        var state: String,
        val times: MutableMap<String, Long>,
        var needsAddress: Boolean,
        var collect: Boolean,
        var address: String?,
        var phone: String?,
        var pin: JsonElement?,
        var codPaid: Boolean,
        var reply: String?,
        val rider: JsonObject?,
        val riderSeenAt: Long,
    )

    val config: JsonObject = seed["config"]?.jsonObject ?: JsonObject(emptyMap())
    private val areas = seed.lines("areas")
    private val shipments: List<Rec>
    private val problems = mutableListOf<Pair<String, String>>()

    init {
        val now = clock()
        shipments = seed.lines("shipments").map { s ->
            val placed = now - (s.num("placedMinutesAgo").toLong() * 60_000L)
            val state = s.str("state") ?: "placed"
            val times = mutableMapOf<String, Long>()
            STATES.take(STATES.indexOf(state) + 1).forEachIndexed { i, st -> times[st] = placed + i * 6 * 3_600_000L }
            val rider = s["rider"] as? JsonObject
            Rec(
                id = s.str("id")!!, userId = s.str("userId").orEmpty(), source = s, state = state, times = times,
                needsAddress = s.bool("needsAddress"), collect = s.bool("collect"), address = s.str("address"),
                phone = s.str("phone"), pin = s["pin"], codPaid = false, reply = null, rider = rider,
                riderSeenAt = now - ((rider?.num("seenMinutesAgo") ?: 0.0) * 60_000L).toLong(),
            )
        }
    }

    fun list(userId: String): JsonObject = buildJsonObject {
        put("items", JsonArray(shipments.filter { it.userId == userId }.sortedByDescending { it.times["placed"] ?: 0L }.map(::json)))
    }

    fun mine(userId: String, id: String): Rec =
        shipments.firstOrNull { it.id == id && it.userId == userId } ?: throw StubError(404, "Not found", "This delivery is not there.")

    fun lookup(text: String): JsonObject {
        val clean = text.trim().trimEnd(',', '.')
        val area = areas.firstOrNull { clean.contains(it.str("name").orEmpty(), ignoreCase = true) }
            ?: throw StubError(404, "Not found", "No known area in this address.")
        val city = area.str("city").orEmpty()
        val address = if (city.isBlank() || clean.contains(city, ignoreCase = true)) clean else "$clean, $city"
        return buildJsonObject { put("address", address) }
    }

    fun saveAddress(rec: Rec, body: JsonObject): JsonObject {
        if (rec.state == "delivered") throw StubError(409, "Already delivered", "This delivery has reached you.")
        val collect = body.bool("collect")
        val address = body.str("address")?.trim().orEmpty()
        val phone = body.str("phone").orEmpty()
        if (!collect && address.isBlank()) throw StubError(400, "Check your details", "Write the address.")
        if (phone.count { it.isDigit() } < 7) throw StubError(400, "Check your details", "Write a phone number the rider can call.")
        rec.collect = collect
        rec.address = if (collect) null else address
        rec.pin = if (collect) null else body["pin"]?.takeIf { it is JsonObject }
        rec.phone = phone
        rec.needsAddress = false
        return json(rec)
    }

    fun received(rec: Rec): JsonObject {
        val ready = rec.state == "on_the_way" || (rec.collect && rec.state == "packed")
        if (!ready) throw StubError(409, "Not yet", if (rec.state == "delivered") "It is marked delivered already." else "It has not left the office yet.")
        rec.state = "delivered"
        rec.times["delivered"] = clock()
        rec.codPaid = true
        return json(rec)
    }

    fun problem(rec: Rec, message: String): JsonObject {
        if (message.isBlank()) throw StubError(400, "Check your details", "Tell us what went wrong.")
        problems += rec.id to message
        val title = rec.source.str("title").orEmpty().ifBlank { "your goods" }
        rec.reply = "We told the office about $title. They will call you within a day."
        return buildJsonObject { put("reply", rec.reply!!) }
    }

    fun json(rec: Rec): JsonObject = buildJsonObject {
        val src = rec.source
        put("id", rec.id)
        put("title", src.str("title").orEmpty())
        put("status", status(rec))
        put("steps", JsonArray(STATES.mapIndexed { i, st ->
            val reached = STATES.indexOf(rec.state)
            buildJsonObject {
                put("title", if (st == "delivered" && rec.collect) "Collected" else STEP_TITLES[i])
                put("state", when {
                    i < reached || (i == reached && st == "delivered") -> "done"
                    i == reached -> "now"
                    else -> "todo"
                })
                rec.times[st]?.let { put("time", java.time.Instant.ofEpochMilli(it).toString()) }
            }
        }))
        src["items"]?.let { put("items", it) }
        put("needsAddress", rec.needsAddress)
        put("collect", rec.collect)
        rec.address?.let { put("address", it) }
        rec.phone?.let { put("phone", it) }
        rec.pin?.let { put("pin", it) }
        (src["cod"] as? JsonObject)?.let { cod ->
            put("cod", buildJsonObject {
                val due = cod.num("dueAmount")
                put("state", if (rec.codPaid) "paid" else "due")
                put("dueAmount", if (rec.codPaid) 0.0 else due)
                put("paidAmount", if (rec.codPaid) due else 0.0)
            })
        }
        src.str("currency")?.let { put("currency", it) }
        src.str("courier")?.let { put("courier", it) }
        src.str("trackingUrl")?.let { put("trackingUrl", it) }
        if (rec.state == "on_the_way" && rec.rider != null) {
            put("rider", buildJsonObject {
                put("lat", rec.rider.num("lat"))
                put("lng", rec.rider.num("lng"))
                put("seenAt", rec.riderSeenAt)
            })
        }
        put("delivered", rec.state == "delivered")
        rec.reply?.let { put("reply", it) }
    }

    private fun status(rec: Rec): JsonObject {
        val (key, label, color) = when {
            rec.state == "delivered" -> Triple("delivered", if (rec.collect) "Collected" else "Delivered", "green")
            rec.needsAddress -> Triple("address", "Needs your address", "orange")
            rec.collect && rec.state == "packed" -> Triple("ready", "Ready to collect", "teal")
            rec.state == "on_the_way" -> Triple("on_the_way", "On the way", "blue")
            rec.state == "packed" -> Triple("packed", "Packed", "indigo")
            else -> Triple("placed", "Order placed", "purple")
        }
        return buildJsonObject {
            put("key", key)
            put("label", label)
            put("color", color)
        }
    }

    companion object {
        val STATES = listOf("placed", "packed", "on_the_way", "delivered")
        val STEP_TITLES = listOf("Order placed", "Packed", "On the way", "Delivered")
    }
}

internal suspend fun ApplicationCall.hrAnswer(data: StubData, block: (String?, JsonObject) -> JsonObject) {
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

/** A minimal one-page PDF with the given lines. */
private fun onePagePdf(lines: List<String>): ByteArray {
    val text = lines.mapIndexed { i, line ->
        val safe = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
        "BT /F1 14 Tf 72 ${760 - i * 24} Td ($safe) Tj ET"
    }.joinToString("\n")
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body ->
        val at = out.length
        out.append("${i + 1} 0 obj\n$body\nendobj\n")
        at
    }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}

private fun JsonObject?.bool(key: String): Boolean = (this?.get(key) as? JsonPrimitive)?.booleanOrNull ?: false
private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
private fun JsonObject.num(key: String): Double = (this[key] as? JsonPrimitive)?.doubleOrNull ?: 0.0
private fun JsonObject.lines(key: String): List<JsonObject> = (this[key] as? JsonArray)?.map { it.jsonObject }.orEmpty()
