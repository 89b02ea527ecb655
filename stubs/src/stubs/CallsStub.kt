/*
 * Part of the backend stand-in (stubs/): the call log of the signed-in user. Seeded from
 * stubs/calls.json; kept in memory. Each call is seen from each of its two people: the contact,
 * the direction and the flag are per person.
 *
 * GET  /api/calls            token, ?flagged=true -> {calls: [CallView]} of the user's calls,
 *                             newest first; flagged=true keeps the ones the user flagged.
 * POST /api/calls/{id}/flag  token, {flagged} -> the CallView; 400 without "flagged".
 * Live calls (the signaling of the call screens; no audio goes through the stand-in):
 * POST /api/calls/ring       token, {to: phone, app?, conversationId?} -> the new LiveCall: the
 *                             user rings the account with that phone (the office line's dialer).
 * GET  /api/calls/live       token -> {calls: [LiveCall]}: ringing and active calls, and the ones
 *                             ended in the last minute. Unanswered after 45 s, a call is missed.
 * POST /api/calls/{id}/answer|decline|hangup|mute  token, {muted?} -> the LiveCall; an ended call
 *                             goes into both people's log.
 * 401 without a valid session token, 404 for a call that is not the user's.
 */
package stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.io.File

/** The call log of the stand-in, over the accounts of [data]. */
class CallsStubStore(seed: JsonObject, private val data: StubData, private val clock: () -> Long) {

    private class Call(
        val id: String,
        val people: List<String>,
        val conversationId: String,
        val contact: JsonObject,
        val direction: JsonObject,
        val app: String,
        val answerer: String?,
        val missed: Boolean,
        val startedAt: Long,
        val durationSeconds: Long,
        val flaggedBy: MutableSet<String>,
    )

    private val calls = mutableListOf<Call>()

    private class Live(
        val id: String,
        val caller: String,
        val callee: String,
        val names: Map<String, String>,
        val app: String,
        val conversationId: String,
        val createdAt: Long,
    ) {
        var phase = "RINGING"
        var answeredAt = 0L
        var endedAt = 0L
        var endReason = "NORMAL"
        val muted = mutableSetOf<String>()
    }

    private val live = mutableListOf<Live>()
    private var nextLive = 1

    init {
        val now = clock()
        seed["calls"]?.jsonArray?.forEach {
            val o = it.jsonObject
            calls += Call(
                o.str("id")!!,
                o["people"]!!.jsonArray.map { p -> (p as JsonPrimitive).content },
                o.str("conversationId").orEmpty(),
                o["contact"]?.jsonObject ?: JsonObject(emptyMap()),
                o["direction"]?.jsonObject ?: JsonObject(emptyMap()),
                o.str("app") ?: "app",
                o.str("answerer"),
                (o["missed"] as? JsonPrimitive)?.booleanOrNull ?: false,
                now - ((o["minutesAgo"] as? JsonPrimitive)?.longOrNull ?: 0L) * 60_000L,
                (o["durationSeconds"] as? JsonPrimitive)?.longOrNull ?: 0L,
                o["flaggedBy"]?.jsonArray?.map { p -> (p as JsonPrimitive).content }.orEmpty().toMutableSet(),
            )
        }
    }

    @Synchronized
    fun list(token: String?, flaggedOnly: Boolean): JsonObject {
        val me = userId(token)
        val mine = calls.filter { me in it.people && (!flaggedOnly || me in it.flaggedBy) }.sortedByDescending { it.startedAt }
        return buildJsonObject { put("calls", buildJsonArray { mine.forEach { add(view(it, me)) } }) }
    }

    @Synchronized
    fun flag(token: String?, id: String, body: JsonObject): JsonObject {
        val me = userId(token)
        val call = calls.firstOrNull { it.id == id && me in it.people }
            ?: throw StubError(404, "Call not found", "This call is not in your log.")
        val flagged = (body["flagged"] as? JsonPrimitive)?.booleanOrNull
            ?: throw StubError(400, "Bad request", "Say whether to flag the call.")
        if (flagged) call.flaggedBy += me else call.flaggedBy -= me
        return view(call, me)
    }

    @Synchronized
    fun ring(token: String?, body: JsonObject): JsonObject {
        val me = data.profile(token)
        val to = data.profileByPhone(body.str("to"))
            ?: throw StubError(404, "Not found", "No account has this phone number.")
        val callee = to.str("id")!!
        if (callee == me.str("id")) throw StubError(400, "Bad request", "You cannot call yourself.")
        val l = Live(
            "live-${nextLive++}", me.str("id")!!, callee,
            mapOf(me.str("id")!! to me.str("fullName").orEmpty(), callee to to.str("fullName").orEmpty()),
            body.str("app") ?: "app", body.str("conversationId").orEmpty(), clock(),
        )
        live += l
        return liveView(l, l.caller)
    }

    @Synchronized
    fun live(token: String?): JsonObject {
        val me = userId(token)
        expire()
        val now = clock()
        val mine = live.filter { me == it.caller || me == it.callee }
            .filter { it.phase != "ENDED" || now - it.endedAt < 60_000L }
        return buildJsonObject { put("calls", buildJsonArray { mine.forEach { add(liveView(it, me)) } }) }
    }

    @Synchronized
    fun act(token: String?, id: String, action: String, body: JsonObject): JsonObject {
        val me = userId(token)
        expire()
        val l = live.firstOrNull { it.id == id && (me == it.caller || me == it.callee) }
            ?: throw StubError(404, "Call not found", "This call is not yours.")
        val refuse = { throw StubError(409, "Call changed", "This call can no longer do that.") }
        when (action) {
            "answer" -> if (me == l.callee && l.phase == "RINGING") {
                l.phase = "ACTIVE"
                l.answeredAt = clock()
            } else refuse()
            "decline" -> if (me == l.callee && l.phase == "RINGING") end(l, "DECLINED") else refuse()
            // The caller giving up before the answer leaves a missed call.
            "hangup" -> when (l.phase) {
                "RINGING" -> end(l, if (me == l.caller) "MISSED" else "DECLINED")
                "ACTIVE" -> end(l, "NORMAL")
                else -> refuse()
            }
            "mute" -> {
                val muted = (body["muted"] as? JsonPrimitive)?.booleanOrNull
                    ?: throw StubError(400, "Bad request", "Say whether to mute.")
                if (l.phase != "ACTIVE") refuse()
                if (muted) l.muted += me else l.muted -= me
            }
            else -> throw StubError(404, "Not found", "No such call action.")
        }
        return liveView(l, me)
    }

    private fun expire() {
        val now = clock()
        live.filter { it.phase == "RINGING" && now - it.createdAt > 45_000L }.forEach { end(it, "MISSED") }
    }

    private fun end(l: Live, reason: String) {
        val now = clock()
        l.phase = "ENDED"
        l.endedAt = now
        l.endReason = reason
        calls += Call(
            l.id, listOf(l.caller, l.callee), l.conversationId,
            buildJsonObject {
                put(l.caller, buildJsonObject { put("name", l.names[l.callee]) })
                put(l.callee, buildJsonObject { put("name", l.names[l.caller]) })
            },
            buildJsonObject {
                put(l.caller, "OUTGOING")
                put(l.callee, "INCOMING")
            },
            l.app, null, l.answeredAt == 0L, l.createdAt,
            if (l.answeredAt == 0L) 0L else (now - l.answeredAt) / 1000, mutableSetOf(),
        )
    }

    private fun liveView(l: Live, me: String): JsonObject = buildJsonObject {
        val other = if (me == l.caller) l.callee else l.caller
        val answered = l.answeredAt != 0L
        val until = if (l.phase == "ENDED") l.endedAt else clock()
        val seconds = if (answered) (until - l.answeredAt) / 1000 else 0L
        put("call", buildJsonObject {
            put("id", l.id)
            put("conversationId", l.conversationId)
            put("contact", buildJsonObject { put("name", l.names[other]) })
            put("app", l.app)
            put("direction", if (me == l.caller) "OUTGOING" else "INCOMING")
            put("missed", l.phase == "ENDED" && !answered)
            put("startedAt", l.createdAt)
            put("durationSeconds", seconds)
        })
        put("phase", l.phase)
        put("muted", me in l.muted)
        put("remoteMuted", other in l.muted)
        put("answered", answered)
        put("endReason", l.endReason)
        put("seconds", seconds)
    }

    private fun view(call: Call, me: String): JsonObject = buildJsonObject {
        put("id", call.id)
        put("conversationId", call.conversationId)
        put("contact", call.contact[me]?.jsonObject ?: JsonObject(emptyMap()))
        put("app", call.app)
        call.answerer?.let { put("answerer", buildJsonObject { put("name", it) }) }
        put("isFlagged", me in call.flaggedBy)
        put("direction", call.direction.str(me) ?: "INCOMING")
        put("missed", call.missed)
        put("startedAt", call.startedAt)
        put("durationSeconds", call.durationSeconds)
    }

    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    companion object {
        /** stubs/calls.json: from the stub.callsSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.callsSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "calls.json")

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): CallsStubStore =
            CallsStubStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data, clock)
    }
}

/** The call log endpoints, added to the stand-in's routing by BackendStub. */
fun Route.callsRoutes(data: StubData) {
    val store = CallsStubStore.load(data)
    get("/api/calls") {
        call.chatAnswer(data) { token, _ -> store.list(token, call.request.queryParameters["flagged"] == "true") }
    }
    post("/api/calls/ring") { call.chatAnswer(data) { token, body -> store.ring(token, body) } }
    get("/api/calls/live") { call.chatAnswer(data) { token, _ -> store.live(token) } }
    post("/api/calls/{id}/{action}") {
        call.chatAnswer(data) { token, body -> store.act(token, call.parameters["id"]!!, call.parameters["action"]!!, body) }
    }
    post("/api/calls/{id}/flag") {
        call.chatAnswer(data) { token, body -> store.flag(token, call.parameters["id"]!!, body) }
    }
}
