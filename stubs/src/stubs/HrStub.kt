/*
 * Part of the backend stand-in (stubs/): the HR calendar — the institute's days with their BS dates,
 * holidays and events, and the teaching plans' lines. Seeded from stubs/hr.json, keyed by the user ids
 * of seed.json; days in the seed are offsets from today (in the institute's zone). The BS date of a day
 * is counted from the seed's table of BS month lengths.
 *
 * GET /api/hr/calendar/config   token -> {enabled, showBs, mode, months, firstWeekday, showRange, hasSomething}
 * GET /api/hr/calendar          token, ?from=yyyy-MM-dd&to=yyyy-MM-dd -> {today, days: [{date, kind, isWorkday,
 *                                isOff, bsDate{year, month, day}, label, entries, lines}]}; without from/to the
 *                                current month; 400 bad dates, to before from or more than 62 days
 * GET /api/hr/calendar/today    token -> {date, bsDate (written out), day}
 * GET /api/hr/calendar/changed  token -> {items: [{id, title}]}: the teaching plans changed for the user
 * GET /api/hr/plans/{id}        token -> {id, name, start, end, startText, endText, updated, days}; 404 no such plan
 * GET /api/hr/status            token -> {enabled, staffActive, staffSideOn, serverLinked, isActive, profileEditable,
 *                                requestsEnabled}: whether the user is on the staff list (no 403)
 * GET /api/hr/requests/waiting  token -> {items: [{id, title}]}: the pending requests the user decides
 * GET /api/hr/me                token -> {employee, fields, canEdit, canRequestChanges, reportCount}
 * GET /api/hr/team              token -> {lead, reports, mates}: cards {id, name, email, phone, role}
 * GET /api/hr/team/report       token, ?from&to=yyyy-MM-dd&zone&person? -> {text}: each person the user leads (or
 *                                person alone) with the requests asked in those days; 400 bad dates or zone, 403 leads nobody
 * GET /api/hr/requests          token, ?box=mine|waiting -> {items: [request]}: the user's own requests, or
 *                                the pending ones the user decides; newest first
 * GET /api/hr/requests/{id}     token -> the request with its steps and trail (the user's own or one the
 *                                user decides); 404
 * POST /api/hr/requests/{id}/decide   token, {approve, note} -> the request; 400 no note when not approving,
 *                                404 not the user's to decide, 409 no longer pending
 * POST /api/hr/requests/{id}/withdraw token -> the request, cancelled; 404 not the user's, 409 no longer pending
 * GET  /api/hr/documents        token -> {items: [{id, key, title, name, description, date, status, mimeType,
 *                                checked, removable}]}: the user's documents
 * GET  /api/hr/documents/{id}/open token -> {url}: GET /files/hr/{id} on this server (the link is the ticket)
 * POST /api/hr/documents/{id}/remove token -> {items}: the documents left; 404 not the user's, 409 checked by
 *                                the office or not removable
 * GET  /files/hr/{id}           -> the document's file (a text naming it)
 * POST /api/hr/me/change        token, {fullName?, nickname?, phone?, email?, personal?: {key: value}, emergencyContacts?,
 *                                bank?} -> {request?, applied: [field keys]}: fields marked direct change at once, the rest
 *                                wait for the lead's approval as one request (applied when approved); 400 nothing
 *                                changed, a field the user may not change, or a required field left empty
 * 403 when the user is not on the staff list; 401 without a valid session token.
 */
package stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.response.respondText
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

@Serializable
data class HrSeedSettings(
    val enabled: Boolean = true,
    val showBs: Boolean = true,
    val mode: String = "ad",
    val zone: String = "Asia/Kathmandu",
    val firstWeekday: Int = 0,
    val weeklyOff: List<Int> = emptyList(),
    val showRange: Boolean = true,
)

@Serializable
data class HrSeedEntry(
    val id: String, val title: String, val kind: String, val dayOffset: Int, val days: Int = 1,
    val start: String = "", val end: String = "", val halfDay: Boolean = false, val note: String = "",
)

@Serializable
data class HrSeedLine(
    val id: String, val dayOffset: Int, val start: String = "", val end: String = "", val label: String,
    val note: String = "", val planned: Boolean = true,
)

@Serializable
data class HrSeedPlan(val id: String, val name: String, val owner: String, val updatedOffset: Int = 0, val lines: List<HrSeedLine> = emptyList())

@Serializable
data class HrSeed(
    val settings: HrSeedSettings = HrSeedSettings(),
    val bsStart: String = "",
    val bsYears: Map<String, List<Int>> = emptyMap(),
    val staff: List<String> = emptyList(),
    val entries: List<HrSeedEntry> = emptyList(),
    val plans: List<HrSeedPlan> = emptyList(),
    val changed: Map<String, List<String>> = emptyMap(),
    val employees: Map<String, HrSeedEmployee> = emptyMap(),
    val fields: List<JsonObject> = emptyList(),
    val requests: List<HrSeedRequest> = emptyList(),
    val documents: Map<String, List<JsonObject>> = emptyMap(),
)

@Serializable
data class HrSeedEmployee(val lead: String? = null, val canEdit: Boolean = false, val canRequestChanges: Boolean = false, val employee: JsonObject)

@Serializable
data class HrSeedRequest(
    val id: String, val requester: String, val approver: String, val title: String, val typeLabel: String = "", val kind: String = "",
    val details: String = "", var state: String = "pending", val askedOffset: Int = 0, val askedAt: String? = null,
)

private val bsMonths = listOf(
    "Baisakh", "Jestha", "Asar", "Shrawan", "Bhadra", "Asoj", "Kartik", "Mangsir", "Poush", "Magh", "Falgun", "Chaitra",
)

/** The HR calendar of the stand-in, over the accounts of [data]. */
class HrStore(private val seed: HrSeed, private val data: StubData, private val clock: () -> Long = System::currentTimeMillis) {
    private val settings = seed.settings
    private val zone: ZoneId = ZoneId.of(settings.zone)
    private val today0: LocalDate = Instant.ofEpochMilli(clock()).atZone(zone).toLocalDate()

    private fun user(token: String?): String {
        val id = (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")
        if (id !in seed.staff) throw StubError(403, "Not on the staff list", "The calendar is for the institute's staff.")
        return id
    }

    /** The BS date of [day] as (year, month 1-12, day), or null outside the seed's table. */
    fun bsDate(day: LocalDate): Triple<Int, Int, Int>? {
        var left = ChronoUnit.DAYS.between(LocalDate.parse(seed.bsStart), day)
        if (left < 0) return null
        for ((year, months) in seed.bsYears.entries.sortedBy { it.key }) {
            for ((i, length) in months.withIndex()) {
                if (left < length) return Triple(year.toInt(), i + 1, left.toInt() + 1)
                left -= length
            }
        }
        return null
    }

    fun config(token: String?): JsonObject {
        user(token)
        return obj(
            "enabled" to settings.enabled, "showBs" to settings.showBs, "mode" to settings.mode, "months" to JsonArray(bsMonths.map(::JsonPrimitive)),
            "firstWeekday" to settings.firstWeekday, "showRange" to settings.showRange, "hasSomething" to seed.entries.isNotEmpty(),
        )
    }

    private fun dayJson(userId: String, day: LocalDate): JsonObject {
        val offset = ChronoUnit.DAYS.between(today0, day).toInt()
        val entries = seed.entries.filter { offset >= it.dayOffset && offset < it.dayOffset + it.days }
        val lines = seed.plans.flatMap { p -> p.lines.filter { it.dayOffset == offset }.map { p to it } }
        val off = (day.dayOfWeek.value % 7) in settings.weeklyOff
        val holiday = entries.any { it.kind == "holiday" }
        val kind = when {
            holiday -> "holiday"
            off -> "weekly"
            entries.isNotEmpty() -> entries.first().kind
            else -> null
        }
        val bs = bsDate(day)
        return obj(
            "date" to day.toString(), "kind" to kind, "isWorkday" to !(holiday || off), "isOff" to off,
            "bsDate" to bs?.let { obj("year" to it.first, "month" to it.second, "day" to it.third) },
            "label" to (entries.firstOrNull { it.kind == "holiday" }?.title ?: ""),
            "entries" to JsonArray(entries.map { e ->
                val from = today0.plusDays(e.dayOffset.toLong())
                obj(
                    "id" to e.id, "title" to e.title, "kind" to e.kind, "start" to e.start, "end" to e.end, "allDay" to e.start.isBlank(),
                    "from" to from.toString(), "to" to from.plusDays((e.days - 1).toLong()).toString(), "fromTime" to e.start, "toTime" to e.end,
                    "halfDay" to e.halfDay, "note" to e.note, "description" to e.note,
                )
            }),
            "lines" to JsonArray(lines.map { (p, l) ->
                obj(
                    "id" to l.id, "date" to day.toString(), "start" to l.start, "end" to l.end, "label" to l.label, "note" to l.note,
                    "isPlanned" to l.planned, "tint" to "event", "planId" to p.id, "planName" to p.name, "isMine" to (p.owner == userId),
                )
            }),
        )
    }

    fun days(token: String?, from: String?, to: String?): JsonObject {
        val id = user(token)
        val start = from?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw StubError(400, "Bad date", "from is not yyyy-MM-dd.") }
            ?: today0.withDayOfMonth(1)
        val end = to?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw StubError(400, "Bad date", "to is not yyyy-MM-dd.") }
            ?: start.withDayOfMonth(start.lengthOfMonth())
        val count = ChronoUnit.DAYS.between(start, end)
        if (count < 0 || count > 61) throw StubError(400, "Bad range", "Ask for 1 to 62 days, the end not before the start.")
        return obj("today" to today0.toString(), "days" to JsonArray((0..count).map { dayJson(id, start.plusDays(it)) }))
    }

    fun today(token: String?): JsonObject {
        val id = user(token)
        val bs = bsDate(today0)?.let { (y, m, d) -> "$d ${bsMonths[m - 1]} $y" } ?: ""
        return obj("date" to today0.toString(), "bsDate" to bs, "day" to dayJson(id, today0))
    }

    fun status(token: String?): JsonObject {
        val id = (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")
        val active = settings.enabled && id in seed.staff
        return obj(
            "enabled" to settings.enabled, "staffActive" to (id in seed.staff), "staffSideOn" to settings.enabled, "serverLinked" to (id in seed.staff),
            "isActive" to active, "profileEditable" to (active && seed.employees[id]?.canEdit == true), "requestsEnabled" to active,
        )
    }

    fun waiting(token: String?): JsonObject {
        val id = user(token)
        return obj("items" to JsonArray(requests.filter { it.approver == id && it.state == "pending" }.map { obj("id" to it.id, "title" to "${it.title} (${name(it.requester)})") }))
    }

    // The requests as the users change them, with what happened to each.
    private val requests = seed.requests.map { it.copy() }.toMutableList()
    private val trails = requests.associate { r -> r.id to mutableListOf(obj("action" to "asked", "actor" to name(r.requester), "time" to asked(r))) }
        .toMutableMap().also { t -> requests.filter { it.state != "pending" }.forEach { r -> t[r.id]!!.add(obj("action" to r.state, "actor" to name(r.approver), "time" to asked(r))) } }

    private fun name(userId: String): String = (seed.employees[userId]?.employee?.get("name") as? JsonPrimitive)?.contentOrNull ?: ""
    private fun asked(r: HrSeedRequest): String = r.askedAt ?: today0.plusDays(r.askedOffset.toLong()).atTime(10, 0).atZone(zone).toInstant().toString()

    private fun card(userId: String): JsonObject {
        val e = seed.employees[userId]!!.employee
        return obj("id" to userId, "name" to e["name"], "email" to e["email"], "phone" to e["phone"], "role" to ((e["designation"] as? JsonObject)?.get("name")))
    }

    // The work records as the users change them, and the changes that wait for approval, by request id.
    private val records = seed.employees.mapValues { it.value.employee }.toMutableMap()
    private val waitingChanges = mutableMapOf<String, Map<String, JsonElement>>()

    fun me(token: String?): JsonObject {
        val id = user(token)
        val e = seed.employees[id] ?: throw StubError(404, "No work record", "The office has not added your work record yet.")
        return obj(
            "employee" to records[id], "fields" to JsonArray(seed.fields), "canEdit" to e.canEdit, "canRequestChanges" to e.canRequestChanges,
            "reportCount" to seed.employees.count { it.value.lead == id },
        )
    }

    fun team(token: String?): JsonObject {
        val id = user(token)
        val lead = seed.employees[id]?.lead
        return obj(
            "lead" to lead?.let(::card),
            "reports" to JsonArray(seed.employees.filter { it.value.lead == id }.keys.map(::card)),
            "mates" to JsonArray(seed.employees.filter { lead != null && it.value.lead == lead && it.key != id }.keys.map(::card)),
        )
    }

    /** The report on the people the user leads (or on [person] of them): the requests each asked from [from] to [to], days read in [zoneId]. */
    fun teamReport(token: String?, from: String?, to: String?, zoneId: String?, person: String?): JsonObject {
        val id = user(token)
        val people = seed.employees.filter { it.value.lead == id && (person == null || it.key == person) }.keys
        if (people.isEmpty()) throw StubError(403, "No team to report", "Only a lead shares the report of the people they lead.")
        fun day(text: String?, name: String) = text?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: throw StubError(400, "Bad date", "$name is not yyyy-MM-dd.")
        val start = day(from, "from")
        val end = day(to, "to")
        if (end < start) throw StubError(400, "Bad range", "The end is before the start.")
        val z = zoneId?.let { runCatching { ZoneId.of(it) }.getOrNull() ?: throw StubError(400, "Bad zone", "$it is not a time zone.") } ?: zone
        val lines = people.map { p ->
            val asked = requests.filter { r -> r.requester == p && Instant.parse(asked(r)).atZone(z).toLocalDate().let { it >= start && it <= end } }
            "${name(p)}: ${asked.size} request(s)" + asked.joinToString("") { "\n  ${it.title} (${it.state})" }
        }
        return obj("text" to "Team report of ${name(id)}, $start to $end\n" + lines.joinToString("\n"))
    }

    private fun requestJson(r: HrSeedRequest, viewer: String): JsonObject = obj(
        "id" to r.id, "title" to r.title, "typeLabel" to r.typeLabel, "kind" to r.kind, "details" to r.details, "state" to r.state,
        "requesterName" to name(r.requester), "approverName" to name(r.approver), "askedAt" to asked(r),
        "steps" to JsonArray(listOf(obj("name" to name(r.approver), "role" to "lead"))), "currentStep" to if (r.state == "pending") 0 else 1,
        "trail" to JsonArray(trails[r.id].orEmpty()),
        "canDecide" to (r.approver == viewer), "canTakeBack" to (r.requester == viewer),
    )

    private val documents = seed.documents.mapValues { it.value.toMutableList() }.toMutableMap()

    private fun document(id: String, docId: String): JsonObject =
        documents[id].orEmpty().firstOrNull { (it["id"] as? JsonPrimitive)?.contentOrNull == docId } ?: throw StubError(404, "No such document", "It may have been removed.")

    fun documents(token: String?): JsonObject = obj("items" to JsonArray(documents[user(token)].orEmpty()))

    /** The path of document [docId]'s file, when it is the user's. */
    fun documentPath(token: String?, docId: String): String {
        document(user(token), docId)
        return "/files/hr/$docId"
    }

    fun documentFile(docId: String): String? =
        documents.values.flatten().firstOrNull { (it["id"] as? JsonPrimitive)?.contentOrNull == docId }?.let { "${(it["title"] as JsonPrimitive).content}\n" }

    fun removeDocument(token: String?, docId: String): JsonObject {
        val id = user(token)
        val d = document(id, docId)
        if ((d["checked"] as? JsonPrimitive)?.contentOrNull == "true" || (d["removable"] as? JsonPrimitive)?.contentOrNull != "true") {
            throw StubError(409, "Kept by the office", "The office has checked this document; ask the office to remove it.")
        }
        documents[id]!!.remove(d)
        return documents(token)
    }

    fun requests(token: String?, box: String?): JsonObject {
        val id = user(token)
        val list = if (box == "waiting") requests.filter { it.approver == id && it.state == "pending" } else requests.filter { it.requester == id }
        return obj("items" to JsonArray(list.sortedByDescending { it.askedOffset }.map { requestJson(it, id) }))
    }

    private fun visible(id: String, requestId: String): HrSeedRequest =
        requests.firstOrNull { it.id == requestId && (it.requester == id || it.approver == id) } ?: throw StubError(404, "No such request", "It may have been taken back.")

    fun request(token: String?, requestId: String): JsonObject {
        val id = user(token)
        return requestJson(visible(id, requestId), id)
    }

    fun decide(token: String?, requestId: String, body: JsonObject): JsonObject {
        val id = user(token)
        val r = visible(id, requestId).takeIf { it.approver == id } ?: throw StubError(404, "No such request", "This request is not yours to decide.")
        val approve = (body["approve"] as? JsonPrimitive)?.contentOrNull == "true"
        val note = (body["note"] as? JsonPrimitive)?.contentOrNull.orEmpty().trim()
        if (!approve && note.isEmpty()) throw StubError(400, "A note is needed", "Say why you do not approve.")
        if (r.state != "pending") throw StubError(409, "Already decided", "This request is no longer waiting.")
        r.state = if (approve) "approved" else "rejected"
        waitingChanges.remove(r.id)?.let { if (approve) apply(r.requester, it) }
        trails[r.id]!!.add(obj("action" to r.state, "actor" to name(id), "comment" to note, "time" to Instant.ofEpochMilli(clock()).toString()))
        return requestJson(r, id)
    }

    fun withdraw(token: String?, requestId: String): JsonObject {
        val id = user(token)
        val r = visible(id, requestId).takeIf { it.requester == id } ?: throw StubError(404, "No such request", "Only who asked can take it back.")
        if (r.state != "pending") throw StubError(409, "Already decided", "This request is no longer waiting.")
        r.state = "cancelled"
        trails[r.id]!!.add(obj("action" to "withdrawn", "actor" to name(id), "time" to Instant.ofEpochMilli(clock()).toString()))
        return requestJson(r, id)
    }

    /** Writes the changed fields (keyed as the profile's fields are) into [userId]'s record. */
    private fun apply(userId: String, changes: Map<String, JsonElement>) {
        var e = records[userId]!!
        for ((key, value) in changes) e = when {
            key.startsWith("personal.") -> JsonObject(e + ("personal" to JsonObject(((e["personal"] as? JsonObject) ?: JsonObject(emptyMap())) + (key.removePrefix("personal.") to value))))
            key == "emergency" -> JsonObject(e + ("emergencyContacts" to value))
            key == "bank" -> JsonObject(e + ("bankAccount" to ((value as JsonObject)["accountNumber"] ?: JsonPrimitive(""))))
            key == "fullName" -> JsonObject(e + ("name" to value))
            else -> JsonObject(e + (key to value))
        }
        records[userId] = e
    }

    fun change(token: String?, body: JsonObject): JsonObject {
        val id = user(token)
        val changes = linkedMapOf<String, JsonElement>()
        for ((k, v) in body) when (k) {
            "personal" -> (v as? JsonObject)?.forEach { (pk, pv) -> changes["personal.$pk"] = pv }
            "emergencyContacts" -> changes["emergency"] = v
            else -> changes[k] = v
        }
        if (changes.isEmpty()) throw StubError(400, "Nothing was changed", "Change a field first.")
        val fields = seed.fields.associateBy { (it["key"] as JsonPrimitive).content }
        fun text(f: JsonObject?, key: String) = (f?.get(key) as? JsonPrimitive)?.contentOrNull
        for ((key, value) in changes) {
            val f = fields[key] ?: throw StubError(400, "Not yours to change", "Ask the office to change ${key.removePrefix("personal.")}.")
            if (text(f, "required") == "true" && value is JsonPrimitive && value.content.isBlank()) {
                throw StubError(400, "${text(f, "label")} cannot be empty", "${text(f, "label")} cannot be empty.")
            }
        }
        val (direct, approval) = changes.entries.partition { text(fields[it.key], "flag") == "direct" }
        apply(id, direct.associate { it.key to it.value })
        val request = if (approval.isEmpty()) null else {
            val r = HrSeedRequest(
                "rq-${200 + requests.size}", id, seed.employees[id]?.lead.orEmpty(), "Profile change", "Profile change", "profile",
                approval.joinToString("\n") { (k, v) -> "${text(fields[k], "label")}: " + ((v as? JsonPrimitive)?.content ?: "new details") },
                askedAt = Instant.ofEpochMilli(clock()).toString(),
            )
            requests.add(r)
            trails[r.id] = mutableListOf(obj("action" to "asked", "actor" to name(id), "time" to asked(r)))
            waitingChanges[r.id] = approval.associate { it.key to it.value }
            requestJson(r, id)
        }
        return obj("request" to request, "applied" to JsonArray(direct.map { JsonPrimitive(it.key) }))
    }

    fun changed(token: String?): JsonObject {
        val id = user(token)
        val plans = seed.changed[id].orEmpty().mapNotNull { p -> seed.plans.firstOrNull { it.id == p } }
        return obj("items" to JsonArray(plans.map { obj("id" to it.id, "title" to it.name) }))
    }

    fun plan(token: String?, planId: String): JsonObject {
        val id = user(token)
        val p = seed.plans.firstOrNull { it.id == planId } ?: throw StubError(404, "No such plan", "This plan is no longer there.")
        val dates = p.lines.map { today0.plusDays(it.dayOffset.toLong()) }.distinct().sorted()
        val text = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US)
        return obj(
            "id" to p.id, "name" to p.name, "start" to (dates.firstOrNull()?.toString() ?: ""), "end" to (dates.lastOrNull()?.toString() ?: ""),
            "startText" to (dates.firstOrNull()?.format(text) ?: ""), "endText" to (dates.lastOrNull()?.format(text) ?: ""),
            "updated" to today0.plusDays(p.updatedOffset.toLong()).toString(), "zone" to settings.zone,
            "days" to JsonArray(dates.map { d -> dayJson(id, d).let { day -> JsonObject(day + ("entries" to JsonArray(emptyList())) + ("lines" to JsonArray((day["lines"] as JsonArray).filter { ((it as JsonObject)["planId"] as JsonPrimitive).content == p.id }))) } }),
        )
    }

    companion object {
        fun seedFile(): File = System.getProperty("stub.hrSeed")?.let(::File) ?: File(BackendStub.seedFile().parentFile, "hr.json")

        private val json = Json { ignoreUnknownKeys = true }

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): HrStore =
            HrStore(json.decodeFromString(HrSeed.serializer(), seedFile().readText()), data, clock)
    }
}

/** The HR endpoints, added to the stand-in's routing by BackendStub. */
fun Route.hrRoutes(data: StubData) {
    val store = HrStore.load(data)
    get("/api/hr/calendar/config") { call.hrAnswer(data) { token, _ -> store.config(token) } }
    get("/api/hr/calendar") {
        call.hrAnswer(data) { token, _ -> store.days(token, call.request.queryParameters["from"], call.request.queryParameters["to"]) }
    }
    get("/api/hr/calendar/today") { call.hrAnswer(data) { token, _ -> store.today(token) } }
    get("/api/hr/calendar/changed") { call.hrAnswer(data) { token, _ -> store.changed(token) } }
    get("/api/hr/status") { call.hrAnswer(data) { token, _ -> store.status(token) } }
    get("/api/hr/requests/waiting") { call.hrAnswer(data) { token, _ -> store.waiting(token) } }
    get("/api/hr/documents") { call.hrAnswer(data) { token, _ -> store.documents(token) } }
    get("/api/hr/documents/{id}/open") {
        val id = call.parameters["id"].orEmpty()
        val local = call.request.local
        call.hrAnswer(data) { token, _ -> obj("url" to "${local.scheme}://${local.serverHost}:${local.serverPort}${store.documentPath(token, id)}") }
    }
    post("/api/hr/documents/{id}/remove") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.removeDocument(token, id) }
    }
    get("/files/hr/{id}") {
        val text = store.documentFile(call.parameters["id"].orEmpty())
        if (text == null) call.respondText("No such file", status = io.ktor.http.HttpStatusCode.NotFound)
        else call.respondText(text)
    }
    get("/api/hr/me") { call.hrAnswer(data) { token, _ -> store.me(token) } }
    post("/api/hr/me/change") { call.hrAnswer(data) { token, body -> store.change(token, body) } }
    get("/api/hr/team") { call.hrAnswer(data) { token, _ -> store.team(token) } }
    get("/api/hr/team/report") {
        val q = call.request.queryParameters
        call.hrAnswer(data) { token, _ -> store.teamReport(token, q["from"], q["to"], q["zone"], q["person"]) }
    }
    get("/api/hr/requests") { call.hrAnswer(data) { token, _ -> store.requests(token, call.request.queryParameters["box"]) } }
    get("/api/hr/requests/{id}") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.request(token, id) }
    }
    post("/api/hr/requests/{id}/decide") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, body -> store.decide(token, id, body) }
    }
    post("/api/hr/requests/{id}/withdraw") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.withdraw(token, id) }
    }
    get("/api/hr/plans/{id}") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.plan(token, id) }
    }
}

private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { (k, v) -> k to hrJson(v) })

private fun hrJson(v: Any?): JsonElement = when (v) {
    null -> kotlinx.serialization.json.JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    else -> JsonPrimitive(v.toString())
}
