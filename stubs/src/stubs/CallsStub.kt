/*
 * Part of the backend stand-in (stubs/): the call log of the signed-in user. Seeded from
 * stubs/calls.json; kept in memory. Each call is seen from each of its two people: the contact,
 * the direction and the flag are per person.
 *
 * GET  /api/calls            token, ?flagged=true -> {calls: [CallView]} of the user's calls,
 *                             newest first; flagged=true keeps the ones the user flagged.
 * POST /api/calls/{id}/flag  token, {flagged} -> the CallView; 400 without "flagged".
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

    private fun view(call: Call, me: String): JsonObject = buildJsonObject {
        put("id", call.id)
        put("conversationId", call.conversationId)
        put("contact", call.contact[me]?.jsonObject ?: JsonObject(emptyMap()))
        put("app", call.app)
        call.answerer?.let { put("answerer", it) }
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
    post("/api/calls/{id}/flag") {
        call.chatAnswer(data) { token, body -> store.flag(token, call.parameters["id"]!!, body) }
    }
}
