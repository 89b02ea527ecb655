/*
 * Part of the backend stand-in (stubs/): attendance — students' classes and class codes, staff days,
 * corrections and leave, and the manager's decisions. Seeded from stubs/attendance.json, keyed by the
 * user ids of seed.json; days in the seed are offsets from today (in the institute's zone); changes
 * stay in memory.
 *
 * GET  /api/attendance/status      token -> {isOn, used, active, isPresent, zone, can{isMine, isMarking,
 *                                   isCounted, isOther, isTeam, canMark, officeKeeps, isEnabled}}
 * GET  /api/attendance/my-classes  token -> {isOpen, classes, live, batches, total, liveMinutes}: the
 *                                   student's classes of the last 30 days, newest first; a closed class
 *                                   without a mark counts as its default mark; 403 not a student
 * POST /api/attendance/code        token, {code} -> {ok, message}: marks the student present in the open
 *                                   code class of today when the code is the current one (it changes every
 *                                   codeSeconds); ok false when already marked; 400 wrong code, 409 no class
 *                                   takes a code now, 403 not a student
 * GET  /api/attendance/me          token -> {name (zone), day (today), month, days, types, balances, leave,
 *                                   requests}; 403 when the user's days are not kept
 * POST /api/attendance/corrections token, {day, punches[{time HH:mm, kind in|out}], reason} -> the request;
 *                                   400 day not yyyy-MM-dd or in the future, no punch, bad time, no reason;
 *                                   409 one is already waiting for that day
 * POST /api/attendance/corrections/{id}/cancel, /leave/{id}/cancel  token -> the request, now cancelled;
 *                                   404 not the user's, 409 no longer pending (leave: pending or approved)
 * POST /api/attendance/leave       token, {type_id, from, to, after_half, until_half, reason} -> the request;
 *                                   400 unknown type, bad dates, to before from, no reason, more days than
 *                                   left; 409 overlaps a pending or approved leave
 * GET  /api/attendance/team        token -> {leave, corrections, userId}: pending requests of the user's team
 * POST /api/attendance/team/leave/{id}, /team/corrections/{id}  token, {approve, note} -> the team's requests
 *                                   after the decision; an approved correction replaces that day's punches;
 *                                   400 no note when not approving, 404 not of the team, 409 already decided
 * GET  /api/attendance/classes?day=yyyy-MM-dd  token -> {date, sessions, message}: a marking teacher's classes
 *                                   of the day (today when none); 403 may not mark
 * GET  /api/attendance/classes/{id}  token -> {session, rows}: the class and its roll; 404 no such class
 * POST /api/attendance/classes/{id}/mark {studentId, status}, /close, /add, /note {note}  token -> {session, rows};
 *                                   409 the class is closed; close gives the unmarked ones the default mark,
 *                                   add puts the batch's students not yet on the roll on it
 * GET  /api/attendance/classes/{id}/door  token -> {session, rows}: with the code and its seconds left
 * GET  /api/attendance/batches?kind=&q=  token -> {batches: [{id, name}]} whose name holds q
 * POST /api/attendance/classes     token, {kind, batchId, day, start, end, topic, room, mode} -> {session, rows};
 *                                   400 no batch, bad day or times; 409 the batch has a class that overlaps
 */
package stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

@Serializable
data class AttSeedSettings(val used: Boolean = true, val officeKeeps: Boolean = false, val zone: String = "UTC", val liveMinutes: Int = 30, val codeSeconds: Int = 60, val onTime: String = "09:00")

@Serializable
data class AttSeedPerson(val name: String = "", val mine: Boolean = false, val marking: Boolean = false, val other: Boolean = false, val team: Boolean = false, val managerId: String? = null)

@Serializable
data class AttSeedBatch(val id: String, val name: String, val students: List<String> = emptyList())

@Serializable
data class AttSeedSession(
    val id: String, val batchId: String, val title: String, val dayOffset: Int, val start: String, val end: String,
    val mode: String = "roll", var open: Boolean = false, val defaultMark: String = "absent", val secret: Long = 0,
    val marks: MutableMap<String, String> = mutableMapOf(),
)

@Serializable
data class AttSeedLive(val id: String, val batchId: String, val title: String, val dayOffset: Int, val ended: Boolean = true, val stayed: Map<String, Int> = emptyMap())

@Serializable
data class AttSeedDay(val dayOffset: Int, val checkIn: String? = null, val checkOut: String? = null)

@Serializable
data class AttSeedType(val id: String, val name: String, val days: Double)

@Serializable
data class AttSeedLeave(
    val id: String, val staffId: String, val typeId: String, val fromOffset: Int, val toOffset: Int,
    val afterHalf: String = "full", val untilHalf: String = "full", val reason: String = "",
    var status: String = "pending", var note: String = "",
)

@Serializable
data class AttSeedPunch(val time: String, val kind: String)

@Serializable
data class AttSeedCorrection(
    val id: String, val staffId: String, val dayOffset: Int, val punches: List<AttSeedPunch>, val reason: String,
    var status: String = "pending", var note: String = "",
)

@Serializable
data class AttSeed(
    val settings: AttSeedSettings = AttSeedSettings(),
    val people: Map<String, AttSeedPerson> = emptyMap(),
    val batches: List<AttSeedBatch> = emptyList(),
    val sessions: List<AttSeedSession> = emptyList(),
    val live: List<AttSeedLive> = emptyList(),
    val days: Map<String, List<AttSeedDay>> = emptyMap(),
    val leaveTypes: List<AttSeedType> = emptyList(),
    val leave: List<AttSeedLeave> = emptyList(),
    val corrections: List<AttSeedCorrection> = emptyList(),
)

/** The attendance data of the stand-in, over the accounts of [data]. */
class AttendanceStore(seed: AttSeed, private val data: StubData, private val clock: () -> Long = System::currentTimeMillis) {

    private val settings = seed.settings
    private val zone: ZoneId = ZoneId.of(settings.zone)
    private val people = seed.people
    private val batches = seed.batches
    private val sessions = seed.sessions.toMutableList()
    private val rolls: MutableMap<String, MutableList<String>> =
        seed.sessions.associate { s -> s.id to batches.first { it.id == s.batchId }.students.toMutableList() }.toMutableMap()
    private val notes = mutableMapOf<String, String>()
    private val live = seed.live
    private val types = seed.leaveTypes
    private val leave = seed.leave.toMutableList()
    private val corrections = seed.corrections.toMutableList()
    private val today0: LocalDate = today()

    /** Punch days by user and date (in and out as HH:mm). */
    private val days: MutableMap<String, MutableMap<LocalDate, Pair<String?, String?>>> =
        seed.days.mapValues { (_, list) -> list.associate { today0.plusDays(it.dayOffset.toLong()) to (it.checkIn to it.checkOut) }.toMutableMap() }.toMutableMap()
    private var nextId = 500

    private fun today(): LocalDate = Instant.ofEpochMilli(clock()).atZone(zone).toLocalDate()

    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    private fun dayOf(offset: Int): LocalDate = today0.plusDays(offset.toLong())

    private fun instant(day: LocalDate, hhmm: String?): String? =
        hhmm?.let { LocalTime.parse(it).atDate(day).atZone(zone).toInstant().toString() }

    @Synchronized
    fun status(token: String?): JsonObject {
        val p = people[userId(token)]
        val on = p != null && (p.mine || p.marking || p.other || p.team)
        return obj(
            "isOn" to on, "used" to settings.used, "active" to settings.used, "isPresent" to (p != null), "zone" to settings.zone,
            "can" to obj(
                "isMine" to (p?.mine == true), "isMarking" to (p?.marking == true && !settings.officeKeeps),
                "isCounted" to (p?.marking == true && settings.officeKeeps), "isOther" to (p?.other == true),
                "isTeam" to (p?.team == true), "canMark" to (p?.marking == true && !settings.officeKeeps),
                "officeKeeps" to settings.officeKeeps, "isEnabled" to settings.used,
            ),
        )
    }

    private fun student(token: String?): String {
        val id = userId(token)
        if (people[id]?.mine != true) throw StubError(403, "Not a student", "Your classes are not counted here.")
        return id
    }

    /** The mark that counts: the given one, or the default once the class is closed; blank while open. */
    private fun markOf(s: AttSeedSession, studentId: String): String = s.marks[studentId] ?: if (s.open) "" else s.defaultMark

    @Synchronized
    fun myClasses(token: String?): JsonObject {
        val id = student(token)
        val mine = batches.filter { id in it.students }.map { it.id }.toSet()
        val from = today().minusDays(30)
        val classes = sessions.filter { it.batchId in mine && !dayOf(it.dayOffset).isBefore(from) && !dayOf(it.dayOffset).isAfter(today()) }
            .sortedWith(compareByDescending<AttSeedSession> { it.dayOffset }.thenByDescending { it.start })
        val lives = live.filter { it.batchId in mine && !dayOf(it.dayOffset).isBefore(from) }.sortedByDescending { it.dayOffset }
        fun liveMark(l: AttSeedLive): String = when {
            (l.stayed[id] ?: 0) >= settings.liveMinutes -> "present"
            l.ended -> "absent"
            else -> ""
        }
        fun tally(marks: List<String>): JsonObject {
            val counted = marks.filter { it.isNotBlank() }
            val came = counted.count { it == "present" || it == "late" }
            return obj(
                "total" to counted.size, "present" to counted.count { it == "present" }, "late" to counted.count { it == "late" },
                "absent" to counted.count { it == "absent" }, "excused" to counted.count { it == "excused" },
                "rate" to if (counted.isEmpty()) 0.0 else came.toDouble() / counted.size,
            )
        }
        return obj(
            "isOpen" to classes.any { it.open && it.mode == "code" && dayOf(it.dayOffset) == today() },
            "classes" to classes.map { s ->
                obj("id" to s.id, "title" to s.title, "course" to batches.first { it.id == s.batchId }.name,
                    "date" to dayOf(s.dayOffset).toString(), "start" to s.start, "end" to s.end, "status" to markOf(s, id))
            },
            "live" to lives.map { l ->
                obj("id" to l.id, "title" to l.title, "date" to dayOf(l.dayOffset).toString(), "stayedMinutes" to (l.stayed[id] ?: 0),
                    "ended" to l.ended, "status" to liveMark(l))
            },
            "batches" to batches.filter { it.id in mine }.map { b ->
                obj("id" to b.id, "name" to b.name, "tally" to tally(classes.filter { it.batchId == b.id }.map { markOf(it, id) }))
            },
            "total" to tally(classes.map { markOf(it, id) } + lives.map { liveMark(it) }),
            "liveMinutes" to settings.liveMinutes,
        )
    }

    /** The code a code class shows now; it changes every codeSeconds. */
    fun currentCode(sessionId: String, at: Long = clock()): String {
        val s = sessions.first { it.id == sessionId }
        val window = at / 1000 / settings.codeSeconds
        return ((s.secret * 7919 + window * 104729) % 1_000_000).toString().padStart(6, '0')
    }

    @Synchronized
    fun enterCode(token: String?, body: JsonObject): JsonObject {
        val id = student(token)
        val code = body.text("code").trim()
        val mine = batches.filter { id in it.students }.map { it.id }.toSet()
        val s = sessions.firstOrNull { it.batchId in mine && it.open && it.mode == "code" && dayOf(it.dayOffset) == today() }
            ?: throw StubError(409, "No class takes a code now", "Enter the code while your class is open.")
        // The code of the window before counts too, so a code read just before it changes is taken.
        val valid = setOf(currentCode(s.id), currentCode(s.id, clock() - settings.codeSeconds * 1000L))
        if (code !in valid) throw StubError(400, "Wrong code", "That code is not right. Look at the door again.")
        if (s.marks[id] != null) return obj("ok" to false, "message" to "You are already marked in ${s.title}.")
        s.marks[id] = "present"
        return obj("ok" to true, "message" to "You are marked present in ${s.title}.")
    }

    private fun staff(token: String?): String {
        val id = userId(token)
        if (people[id]?.other != true) throw StubError(403, "Not kept", "Your days are not kept here.")
        return id
    }

    private fun dayStatus(inAt: String?): String = when {
        inAt == null -> "absent"
        inAt <= settings.onTime -> "present"
        else -> "late"
    }

    private fun leaveDays(l: AttSeedLeave): Double {
        val n = ChronoUnit.DAYS.between(dayOf(l.fromOffset), dayOf(l.toOffset)) + 1.0
        return n - (if (l.afterHalf == "second") 0.5 else 0.0) - (if (l.untilHalf == "first") 0.5 else 0.0)
    }

    private fun leaveJson(l: AttSeedLeave): JsonObject = obj(
        "id" to l.id, "staffName" to (people[l.staffId]?.name ?: ""), "typeName" to (types.firstOrNull { it.id == l.typeId }?.name ?: ""),
        "from" to dayOf(l.fromOffset).toString(), "to" to dayOf(l.toOffset).toString(), "days" to leaveDays(l),
        "reason" to l.reason, "status" to l.status, "note" to l.note,
    )

    private fun correctionJson(c: AttSeedCorrection): JsonObject {
        val day = dayOf(c.dayOffset)
        return obj(
            "id" to c.id, "staffId" to c.staffId, "staffName" to (people[c.staffId]?.name ?: ""), "day" to day.toString(),
            "punches" to c.punches.map { obj("time" to instant(day, it.time), "kind" to it.kind) },
            "reason" to c.reason, "status" to c.status, "note" to c.note,
        )
    }

    private fun left(staffId: String, typeId: String): Double {
        val type = types.first { it.id == typeId }
        return type.days - leave.filter { it.staffId == staffId && it.typeId == typeId && it.status in setOf("pending", "approved") }.sumOf { leaveDays(it) }
    }

    @Synchronized
    fun me(token: String?): JsonObject {
        val id = staff(token)
        val today = today()
        val mine = days[id].orEmpty()
        val recent = mine.filterKeys { !it.isAfter(today) && it.isAfter(today.minusDays(31)) }.toSortedMap(reverseOrder())
        val month = mine.filterKeys { it.year == today.year && it.month == today.month && !it.isAfter(today) }
        val onLeave = leave.filter { it.staffId == id && it.status == "approved" }
            .sumOf { l -> generateSequence(dayOf(l.fromOffset)) { it.plusDays(1) }.takeWhile { !it.isAfter(dayOf(l.toOffset)) }.count { it.month == today.month && it.year == today.year } }
        val todays = mine[today]
        return obj(
            "name" to settings.zone,
            "day" to obj("name" to settings.zone, "checkIn" to instant(today, todays?.first), "checkOut" to instant(today, todays?.second),
                "status" to todays?.let { dayStatus(it.first) }),
            "month" to obj("title" to today.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)),
                "present" to month.values.count { dayStatus(it.first) == "present" }, "late" to month.values.count { dayStatus(it.first) == "late" },
                "absent" to month.values.count { dayStatus(it.first) == "absent" }, "leave" to onLeave),
            "days" to recent.map { (day, p) ->
                obj("date" to day.toString(), "checkIn" to instant(day, p.first), "checkOut" to instant(day, p.second), "status" to dayStatus(p.first),
                    "note" to if (p.first != null && p.second == null && day != today) "No check-out" else "")
            },
            "types" to types.map { obj("id" to it.id, "name" to it.name) },
            "balances" to types.map { t ->
                val left = left(id, t.id)
                obj("typeId" to t.id, "name" to t.name, "total" to t.days, "taken" to t.days - left, "left" to left)
            },
            "leave" to leave.filter { it.staffId == id }.sortedByDescending { it.fromOffset }.map { leaveJson(it) },
            "requests" to corrections.filter { it.staffId == id }.sortedByDescending { it.dayOffset }.map { correctionJson(it) },
        )
    }

    private fun parseDay(text: String, what: String): LocalDate =
        runCatching { LocalDate.parse(text) }.getOrNull() ?: throw StubError(400, "Bad date", "$what is not a date (yyyy-MM-dd).")

    @Synchronized
    fun correction(token: String?, body: JsonObject): JsonObject {
        val id = staff(token)
        val day = parseDay(body.text("day"), "The day")
        if (day.isAfter(today())) throw StubError(400, "Bad date", "A day to come cannot be corrected.")
        val punches = (body["punches"] as? kotlinx.serialization.json.JsonArray).orEmpty().map {
            val o = it as JsonObject
            AttSeedPunch(o.text("time"), o.text("kind"))
        }
        if (punches.isEmpty()) throw StubError(400, "No time", "Give the time you came or left.")
        if (punches.any { p -> runCatching { LocalTime.parse(p.time) }.isFailure || p.kind !in setOf("in", "out") })
            throw StubError(400, "Bad time", "A time is hh:mm, for coming (in) or leaving (out).")
        val reason = body.text("reason").trim()
        if (reason.isEmpty()) throw StubError(400, "No reason", "Say why the day is wrong.")
        val offset = ChronoUnit.DAYS.between(today0, day).toInt()
        if (corrections.any { it.staffId == id && it.dayOffset == offset && it.status == "pending" })
            throw StubError(409, "Already asked", "A correction of this day is already waiting.")
        val c = AttSeedCorrection("cr-${nextId++}", id, offset, punches, reason)
        corrections += c
        return correctionJson(c)
    }

    @Synchronized
    fun cancelCorrection(token: String?, requestId: String): JsonObject {
        val id = staff(token)
        val c = corrections.firstOrNull { it.id == requestId && it.staffId == id } ?: throw StubError(404, "Not found", "No such request of yours.")
        if (c.status != "pending") throw StubError(409, "Already decided", "Only a waiting request can be taken back.")
        c.status = "cancelled"
        return correctionJson(c)
    }

    @Synchronized
    fun applyLeave(token: String?, body: JsonObject): JsonObject {
        val id = staff(token)
        val type = types.firstOrNull { it.id == body.text("type_id") } ?: throw StubError(400, "No kind", "Choose a kind of leave.")
        val from = parseDay(body.text("from"), "The first day")
        val to = parseDay(body.text("to"), "The last day")
        if (to.isBefore(from)) throw StubError(400, "Bad dates", "The last day comes before the first.")
        val reason = body.text("reason").trim()
        if (reason.isEmpty()) throw StubError(400, "No reason", "Say why you need leave.")
        val l = AttSeedLeave(
            "lv-${nextId++}", id, type.id, ChronoUnit.DAYS.between(today0, from).toInt(), ChronoUnit.DAYS.between(today0, to).toInt(),
            body.text("after_half").ifBlank { "full" }, body.text("until_half").ifBlank { "full" }, reason,
        )
        if (leaveDays(l) <= 0.0) throw StubError(400, "Bad dates", "Half of one day cannot be both halves.")
        if (leaveDays(l) > left(id, type.id)) throw StubError(400, "Not enough left", "You have ${left(id, type.id)} days of ${type.name} left.")
        if (leave.any { it.staffId == id && it.status in setOf("pending", "approved") && it.fromOffset <= l.toOffset && l.fromOffset <= it.toOffset })
            throw StubError(409, "Overlaps", "You already asked for leave on these days.")
        leave += l
        return leaveJson(l)
    }

    @Synchronized
    fun cancelLeave(token: String?, requestId: String): JsonObject {
        val id = staff(token)
        val l = leave.firstOrNull { it.id == requestId && it.staffId == id } ?: throw StubError(404, "Not found", "No such request of yours.")
        if (l.status !in setOf("pending", "approved")) throw StubError(409, "Already closed", "This request can no longer be cancelled.")
        l.status = "cancelled"
        return leaveJson(l)
    }

    private fun teamOf(managerId: String): Set<String> = people.filterValues { it.managerId == managerId }.keys

    @Synchronized
    fun team(token: String?): JsonObject {
        val id = userId(token)
        if (people[id]?.team != true) throw StubError(403, "No team", "You decide nobody's requests.")
        val team = teamOf(id)
        return obj(
            "leave" to leave.filter { it.staffId in team && it.status == "pending" }.sortedBy { it.fromOffset }.map { leaveJson(it) },
            "corrections" to corrections.filter { it.staffId in team && it.status == "pending" }.sortedBy { it.dayOffset }.map { correctionJson(it) },
            "userId" to id,
        )
    }

    @Synchronized
    fun decide(token: String?, isLeave: Boolean, requestId: String, body: JsonObject): JsonObject {
        val id = userId(token)
        val team = if (people[id]?.team == true) teamOf(id) else emptySet()
        val approve = (body["approve"] as? JsonPrimitive)?.contentOrNull == "true"
        val note = body.text("note").trim()
        if (!approve && note.isEmpty()) throw StubError(400, "No note", "Say why you do not approve.")
        val status = if (approve) "approved" else "declined"
        if (isLeave) {
            val l = leave.firstOrNull { it.id == requestId && it.staffId in team } ?: throw StubError(404, "Not found", "Not a request of your team.")
            if (l.status != "pending") throw StubError(409, "Already decided", "This request was already decided.")
            l.status = status; l.note = note
        } else {
            val c = corrections.firstOrNull { it.id == requestId && it.staffId in team } ?: throw StubError(404, "Not found", "Not a request of your team.")
            if (c.status != "pending") throw StubError(409, "Already decided", "This request was already decided.")
            c.status = status; c.note = note
            if (approve) {
                val day = dayOf(c.dayOffset)
                val old = days.getOrPut(c.staffId) { mutableMapOf() }[day]
                days.getValue(c.staffId)[day] =
                    (c.punches.firstOrNull { it.kind == "in" }?.time ?: old?.first) to (c.punches.firstOrNull { it.kind == "out" }?.time ?: old?.second)
            }
        }
        return team(token)
    }

    private fun teacher(token: String?): String {
        val id = userId(token)
        if (people[id]?.marking != true || settings.officeKeeps) throw StubError(403, "May not mark", "Class attendance is not part of your role.")
        return id
    }

    private fun sessionJson(s: AttSeedSession, withCode: Boolean = false): JsonObject {
        val roll = rolls.getValue(s.id)
        val marks = roll.map { markOf(s, it) }
        val seconds = settings.codeSeconds - (clock() / 1000 % settings.codeSeconds).toInt()
        return obj(
            "id" to s.id, "batchId" to s.batchId, "courseName" to batches.first { it.id == s.batchId }.name, "topic" to s.title,
            "date" to dayOf(s.dayOffset).toString(), "start" to s.start, "end" to s.end, "mode" to s.mode, "isOpen" to s.open,
            "defaultMark" to s.defaultMark, "note" to (notes[s.id] ?: ""), "enrolled" to roll.size,
            "counts" to obj("present" to marks.count { it == "present" }, "late" to marks.count { it == "late" },
                "absent" to marks.count { it == "absent" }, "excused" to marks.count { it == "excused" }, "unmarked" to marks.count { it.isBlank() }),
            "doorCode" to if (withCode && s.open && s.mode == "code") obj("value" to currentCode(s.id), "rotates" to true, "countdown" to seconds) else null,
        )
    }

    private fun classJson(s: AttSeedSession, withCode: Boolean = false): JsonObject = obj(
        "session" to sessionJson(s, withCode),
        "rows" to rolls.getValue(s.id).map { sid ->
            obj("studentId" to sid, "studentName" to (people[sid]?.name ?: sid), "status" to markOf(s, sid),
                "how" to if (s.mode == "code" && s.marks[sid] == "present") "code" else "")
        },
    )

    private fun session(id: String): AttSeedSession =
        sessions.firstOrNull { it.id == id } ?: throw StubError(404, "Not found", "No such class.")

    @Synchronized
    fun classes(token: String?, day: String?): JsonObject {
        teacher(token)
        val date = if (day.isNullOrBlank()) today() else parseDay(day, "The day")
        val list = sessions.filter { dayOf(it.dayOffset) == date }.sortedBy { it.start }
        return obj("date" to date.toString(), "sessions" to list.map { sessionJson(it) },
            "message" to if (list.isEmpty()) "No class on this day." else "")
    }

    @Synchronized
    fun classOf(token: String?, id: String, withCode: Boolean = false): JsonObject { teacher(token); return classJson(session(id), withCode) }

    @Synchronized
    fun change(token: String?, id: String, what: String, body: JsonObject): JsonObject {
        teacher(token)
        val s = session(id)
        if (!s.open) throw StubError(409, "Closed", "A closed class takes no more marks.")
        when (what) {
            "mark" -> {
                val sid = body.text("studentId")
                val status = body.text("status")
                if (sid !in rolls.getValue(id) || status !in setOf("present", "late", "absent", "excused")) throw StubError(400, "Bad mark", "No such student or mark.")
                s.marks[sid] = status
            }
            "close" -> { rolls.getValue(id).forEach { s.marks.putIfAbsent(it, s.defaultMark) }; s.open = false }
            "add" -> batches.first { it.id == s.batchId }.students.filter { it !in rolls.getValue(id) }.forEach { rolls.getValue(id) += it }
            "note" -> notes[id] = body.text("note").trim()
        }
        return classJson(s)
    }

    @Synchronized
    fun findBatches(token: String?, q: String): JsonObject {
        teacher(token)
        return obj("batches" to batches.filter { it.name.contains(q.trim(), ignoreCase = true) }.map { obj("id" to it.id, "name" to it.name) })
    }

    @Synchronized
    fun create(token: String?, body: JsonObject): JsonObject {
        teacher(token)
        val batch = batches.firstOrNull { it.id == body.text("batchId") } ?: throw StubError(400, "No batch", "Pick the course or package.")
        val day = parseDay(body.text("day"), "The day")
        val start = runCatching { LocalTime.parse(body.text("start")) }.getOrNull()
        val end = runCatching { LocalTime.parse(body.text("end")) }.getOrNull()
        if (start == null || end == null || !end.isAfter(start)) throw StubError(400, "Bad times", "The class must end after it starts (hh:mm).")
        val offset = ChronoUnit.DAYS.between(today0, day).toInt()
        val clash = sessions.firstOrNull { it.batchId == batch.id && it.dayOffset == offset && LocalTime.parse(it.start) < end && start < LocalTime.parse(it.end) }
        if (clash != null) throw StubError(409, "Clash", "${batch.name} already has a class from ${clash.start} to ${clash.end} that day.")
        val mode = if (body.text("mode") == "code") "code" else "roll"
        val s = AttSeedSession("cs-${nextId++}", batch.id, body.text("topic").ifBlank { batch.name }, offset, start.toString(), end.toString(),
            mode, open = true, defaultMark = if (mode == "code") "absent" else "present", secret = clock() % 9973)
        sessions += s
        rolls[s.id] = batch.students.toMutableList()
        notes[s.id] = body.text("room").trim()
        return classJson(s)
    }

    companion object {
        fun seedFile(): File =
            System.getProperty("stub.attendanceSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "attendance.json")

        private val json = Json { ignoreUnknownKeys = true }

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): AttendanceStore =
            AttendanceStore(json.decodeFromString(AttSeed.serializer(), seedFile().readText()), data, clock)
    }
}

/** The attendance endpoints, added to the stand-in's routing by BackendStub. */
fun Route.attendanceRoutes(data: StubData) {
    val store = AttendanceStore.load(data)
    get("/api/attendance/status") { call.hrAnswer(data) { token, _ -> store.status(token) } }
    get("/api/attendance/my-classes") { call.hrAnswer(data) { token, _ -> store.myClasses(token) } }
    post("/api/attendance/code") { call.hrAnswer(data) { token, body -> store.enterCode(token, body) } }
    get("/api/attendance/me") { call.hrAnswer(data) { token, _ -> store.me(token) } }
    post("/api/attendance/corrections") { call.hrAnswer(data) { token, body -> store.correction(token, body) } }
    post("/api/attendance/corrections/{id}/cancel") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.cancelCorrection(token, id) }
    }
    post("/api/attendance/leave") { call.hrAnswer(data) { token, body -> store.applyLeave(token, body) } }
    post("/api/attendance/leave/{id}/cancel") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.cancelLeave(token, id) }
    }
    get("/api/attendance/classes") { call.hrAnswer(data) { token, _ -> store.classes(token, call.request.queryParameters["day"]) } }
    get("/api/attendance/classes/{id}") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.classOf(token, id) }
    }
    get("/api/attendance/classes/{id}/door") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, _ -> store.classOf(token, id, withCode = true) }
    }
    post("/api/attendance/classes/{id}/{what}") {
        val id = call.parameters["id"].orEmpty()
        val what = call.parameters["what"].orEmpty()
        call.hrAnswer(data) { token, body -> store.change(token, id, what, body) }
    }
    get("/api/attendance/batches") { call.hrAnswer(data) { token, _ -> store.findBatches(token, call.request.queryParameters["q"].orEmpty()) } }
    post("/api/attendance/classes") { call.hrAnswer(data) { token, body -> store.create(token, body) } }
    get("/api/attendance/team") { call.hrAnswer(data) { token, _ -> store.team(token) } }
    post("/api/attendance/team/leave/{id}") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, body -> store.decide(token, true, id, body) }
    }
    post("/api/attendance/team/corrections/{id}") {
        val id = call.parameters["id"].orEmpty()
        call.hrAnswer(data) { token, body -> store.decide(token, false, id, body) }
    }
}

private fun JsonObject.text(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull ?: ""

/** A JSON object of plain values, lists and objects. */
private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { (k, v) -> k to attJson(v) })

private fun attJson(v: Any?): JsonElement = when (v) {
    null -> kotlinx.serialization.json.JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is List<*> -> kotlinx.serialization.json.JsonArray(v.map { attJson(it) })
    else -> error("not JSON: $v")
}
