/*
 * Part of the backend stand-in (stubs/): the chats of the signed-in user. Seeded from
 * stubs/chat.json (people, chats with their members, messages); kept in memory.
 *
 * GET  /api/chats                      token -> {chats: [ChatSummary]} of the chats the user is in,
 *                                       newest activity first; a one-to-one chat is titled with
 *                                       the other member's name; unreadCount counts others'
 *                                       messages after the user's read mark.
 * GET  /api/chats/{id}/messages        token, ?before=<message id>&limit=<1..100, default 30> ->
 *                                       {messages (oldest first), hasMore}: the newest [limit]
 *                                       messages older than [before] (or the newest overall).
 * POST /api/chats/{id}/messages        token, {text, clientId?, replyTo?} -> the stored message;
 *                                       400 blank text or text over 4000 characters, 404 unknown
 *                                       reply; the same clientId sent twice stores one message.
 * POST /api/chats/{id}/read            token -> {readUpTo}: moves the user's read mark to the newest
 *                                       message.
 * POST /api/chats/start                token, {userId} -> ChatSummary of the one-to-one chat with
 *                                       that person, made when there is none; 400 own id, 404
 *                                       unknown person.
 * POST /api/chats/{id}/settings       token, {muted?, mutedForever?, archived?, pinned?, blocked?, userId?} ->
 *                                       the user's ChatSummary with those settings; blocking needs the
 *                                       other member's userId (400 in a group or for another user);
 *                                       a blocked chat refuses sends with 403.
 * POST /api/chats/{id}/messages/{mid}/edit|star|react|delete  token, {text} | {starred} | {emoji?} |
 *                                       {forEveryone} -> the message as the user sees it; only the
 *                                       sender edits or deletes for everyone (403), 400 blank text.
 * POST /api/chats/{id}/pin             token, {messageId?} -> {pinned?}: pins (or with null unpins) a
 *                                       message for the whole chat; the thread page carries it.
 * POST /api/chats/{id}/clear           token, {delete} -> {}: hides the chat's messages so far from the
 *                                       user; delete also hides the chat until a new message comes.
 * POST /api/chats/{id}/report          token, {reason, note, messageId?} -> {id}; 400 blank reason,
 *                                       404 a message not in the chat.
 * 401 without a valid session token, 404 for a chat the user is not in.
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
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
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

/** The chats, their messages and each member's read mark, over the accounts of [data]. */
class ChatStubStore(seed: JsonObject, private val data: StubData, private val clock: () -> Long) {

    private class Message(
        val id: Long,
        val chatId: String,
        val senderId: String,
        var body: String,
        val sentAt: Long,
        val replyTo: Long?,
        val clientId: String?,
    ) {
        var deleted = false
        var edited: Long? = null
        val starredBy = mutableSetOf<String>()
        val hiddenFor = mutableSetOf<String>()
        /** member id -> emoji */
        val reactions = linkedMapOf<String, String>()
    }

    private class Chat(val id: String, val title: String?, val group: Boolean, val members: MutableList<String>) {
        var pinned: Long? = null
    }

    private val people = mutableMapOf<String, String>()
    private val chats = mutableListOf<Chat>()
    private val messages = mutableListOf<Message>()
    /** chat id -> member id -> id of the last message read. */
    private val readUpTo = mutableMapOf<String, MutableMap<String, Long>>()
    private var nextId = 1L
    /** chat id -> member id -> that member's settings of the chat (muted, archived, pinned, blocked …). */
    private val flags = mutableMapOf<String, MutableMap<String, MutableMap<String, Boolean>>>()
    /** chat id -> member id -> id of the last message the member cleared. */
    private val clearedUpTo = mutableMapOf<String, MutableMap<String, Long>>()
    private val reports = mutableListOf<JsonObject>()

    init {
        seed["people"]?.jsonArray?.forEach { p ->
            val o = p.jsonObject
            people[o.str("id")!!] = o.str("name")!!
        }
        val now = clock()
        seed["chats"]?.jsonArray?.forEach { c ->
            val o = c.jsonObject
            val chat = Chat(
                o.str("id")!!,
                o.str("title"),
                (o["group"] as? JsonPrimitive)?.booleanOrNull ?: false,
                o["members"]!!.jsonArray.map { (it as JsonPrimitive).content }.toMutableList(),
            )
            chats += chat
            // Messages are listed oldest first; "minutesAgo" places them before now.
            o["messages"]?.jsonArray?.forEach { m ->
                val mo = m.jsonObject
                messages += Message(
                    nextId++, chat.id, mo.str("from")!!, mo.str("text")!!,
                    now - ((mo["minutesAgo"] as? JsonPrimitive)?.longOrNull ?: 0L) * 60_000L, null, null,
                )
            }
            val marks = mutableMapOf<String, Long>()
            val unread = o["unread"]?.jsonObject
            val ids = messages.filter { it.chatId == chat.id }.map { it.id }
            chat.members.forEach { member ->
                // A member has read all but the last "unread" messages of the chat.
                val skip = (unread?.get(member) as? JsonPrimitive)?.longOrNull?.toInt() ?: 0
                marks[member] = ids.dropLast(skip).lastOrNull() ?: 0L
            }
            readUpTo[chat.id] = marks
        }
    }

    @Synchronized
    fun list(token: String?): JsonObject {
        val me = userId(token)
        val mine = chats.filter { me in it.members && !hidden(it, me) }
            .map { summary(it, me) }
            .sortedWith(compareByDescending<JsonObject> { (it["pinned"] as? JsonPrimitive)?.booleanOrNull == true }
                .thenByDescending { (it["lastAt"] as? JsonPrimitive)?.longOrNull ?: 0L })
        return buildJsonObject { put("chats", JsonArray(mine)) }
    }

    @Synchronized
    fun page(token: String?, chatId: String, before: Long?, limit: Int?): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        val size = (limit ?: 30).coerceIn(1, 100)
        val cleared = clearedUpTo[chat.id]?.get(me) ?: 0L
        val older = messages.filter {
            it.chatId == chat.id && it.id > cleared && me !in it.hiddenFor && (before == null || it.id < before)
        }
        val page = older.takeLast(size)
        return buildJsonObject {
            put("messages", buildJsonArray { page.forEach { add(messageJson(it, me)) } })
            put("hasMore", older.size > page.size)
            messages.firstOrNull { it.id == chat.pinned && !it.deleted }?.let { put("pinned", messageJson(it, me)) }
        }
    }

    @Synchronized
    fun send(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        val text = body.str("text")?.trim().orEmpty()
        if (chat.members.any { flag(chat.id, it, "blocked") }) {
            throw StubError(403, "Blocked", "No one can send messages in this chat until it is unblocked.")
        }
        if (text.isEmpty()) throw StubError(400, "Empty message", "Type a message first.")
        if (text.length > 4000) throw StubError(400, "Message too long", "A message can be at most 4000 characters.")
        val clientId = body.str("clientId")
        messages.firstOrNull { it.chatId == chat.id && it.senderId == me && clientId != null && it.clientId == clientId }
            ?.let { return messageJson(it, me) }
        val replyTo = (body["replyTo"] as? JsonPrimitive)?.longOrNull
        if (replyTo != null && messages.none { it.id == replyTo && it.chatId == chat.id }) {
            throw StubError(404, "Message not found", "The message you replied to is no longer in this chat.")
        }
        val message = Message(nextId++, chat.id, me, text, clock(), replyTo, clientId)
        messages += message
        readUpTo.getOrPut(chat.id) { mutableMapOf() }[me] = message.id
        return messageJson(message, me)
    }

    @Synchronized
    fun markRead(token: String?, chatId: String): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        val last = messages.lastOrNull { it.chatId == chat.id }?.id ?: 0L
        readUpTo.getOrPut(chat.id) { mutableMapOf() }[me] = last
        return buildJsonObject { put("readUpTo", last) }
    }

    @Synchronized
    fun start(token: String?, body: JsonObject): JsonObject {
        val me = userId(token)
        val other = body.str("userId")?.trim().orEmpty()
        if (other == me) throw StubError(400, "That's you", "Choose someone else to chat with.")
        if (other !in people) throw StubError(404, "Not found", "This person is not in the institute's chat.")
        val chat = chats.firstOrNull { !it.group && it.members.toSet() == setOf(me, other) }
            ?: Chat("c-${chats.size + 1}-${other}", null, false, mutableListOf(me, other)).also {
                chats += it
                readUpTo[it.id] = mutableMapOf()
            }
        return summary(chat, me)
    }

    @Synchronized
    fun settings(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        val mine = flags.getOrPut(chat.id) { mutableMapOf() }.getOrPut(me) { mutableMapOf() }
        val blocked = (body["blocked"] as? JsonPrimitive)?.booleanOrNull
        if (blocked != null) {
            val other = body.str("userId")
            if (chat.group || other == null || other == me || other !in chat.members) {
                throw StubError(400, "Can't block", "Only the other person of a one-to-one chat can be blocked.")
            }
        }
        listOf("muted", "mutedForever", "archived", "pinned", "blocked").forEach { key ->
            (body[key] as? JsonPrimitive)?.booleanOrNull?.let { mine[key] = it }
        }
        return summary(chat, me)
    }

    @Synchronized
    fun clear(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        clearedUpTo.getOrPut(chat.id) { mutableMapOf() }[me] = messages.lastOrNull { it.chatId == chat.id }?.id ?: 0L
        val mine = flags.getOrPut(chat.id) { mutableMapOf() }.getOrPut(me) { mutableMapOf() }
        mine["deleted"] = (body["delete"] as? JsonPrimitive)?.booleanOrNull ?: false
        return JsonObject(emptyMap())
    }

    @Synchronized
    fun report(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        val reason = body.str("reason")?.trim().orEmpty()
        if (reason.isEmpty()) throw StubError(400, "Choose a reason", "Say why you are reporting this chat.")
        val messageId = (body["messageId"] as? JsonPrimitive)?.longOrNull
        if (messageId != null && messages.none { it.id == messageId && it.chatId == chat.id }) {
            throw StubError(404, "Message not found", "The message is no longer in this chat.")
        }
        reports += buildJsonObject {
            put("id", reports.size + 1)
            put("chatId", chat.id)
            put("by", me)
            put("reason", reason)
            put("note", body.str("note").orEmpty())
            messageId?.let { put("messageId", it) }
        }
        return buildJsonObject { put("id", reports.size) }
    }

    /** One change of a message: edit {text}, star {starred}, react {emoji|null}, delete {forEveryone}. */
    @Synchronized
    fun change(token: String?, chatId: String, messageId: Long, action: String, body: JsonObject): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        val m = messages.firstOrNull { it.id == messageId && it.chatId == chat.id && me !in it.hiddenFor }
            ?: throw StubError(404, "Message not found", "The message is no longer in this chat.")
        val own = m.senderId == me
        when (action) {
            "edit" -> {
                val text = body.str("text")?.trim().orEmpty()
                if (!own || m.deleted) throw StubError(403, "Can't edit", "Only your own messages can be edited.")
                if (text.isEmpty()) throw StubError(400, "Empty message", "Type a message first.")
                m.body = text
                m.edited = clock()
            }
            "star" -> if ((body["starred"] as? JsonPrimitive)?.booleanOrNull == true) m.starredBy += me else m.starredBy -= me
            "react" -> {
                if (m.deleted) throw StubError(400, "Deleted", "This message was deleted.")
                val emoji = body.str("emoji")?.trim()
                if (emoji.isNullOrEmpty()) m.reactions -= me else m.reactions[me] = emoji
            }
            "delete" -> if ((body["forEveryone"] as? JsonPrimitive)?.booleanOrNull != false) {
                if (!own) throw StubError(403, "Can't delete", "Only your own messages can be deleted for everyone.")
                m.deleted = true
                m.body = ""
                m.reactions.clear()
                if (chat.pinned == m.id) chat.pinned = null
            } else {
                m.hiddenFor += me
            }
            else -> throw StubError(404, "Not found", "No such change.")
        }
        return messageJson(m, me)
    }

    /** Pins {messageId} at the top of the chat for everyone in it; a null id unpins. */
    @Synchronized
    fun pin(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        val id = (body["messageId"] as? JsonPrimitive)?.longOrNull
        if (id != null && messages.none { it.id == id && it.chatId == chat.id && !it.deleted }) {
            throw StubError(404, "Message not found", "The message is no longer in this chat.")
        }
        chat.pinned = id
        return buildJsonObject { id?.let { put("pinned", it) } }
    }

    private fun flag(chatId: String, member: String, key: String): Boolean = flags[chatId]?.get(member)?.get(key) == true

    /** A deleted chat stays out of the list until a message newer than the clear comes. */
    private fun hidden(chat: Chat, me: String): Boolean =
        flag(chat.id, me, "deleted") &&
            (messages.lastOrNull { it.chatId == chat.id }?.id ?: 0L) <= (clearedUpTo[chat.id]?.get(me) ?: 0L)

    private fun summary(chat: Chat, me: String): JsonObject {
        val cleared = clearedUpTo[chat.id]?.get(me) ?: 0L
        val all = messages.filter { it.chatId == chat.id && it.id > cleared }
        val last = all.lastOrNull()
        val mark = readUpTo[chat.id]?.get(me) ?: 0L
        return buildJsonObject {
            put("id", chat.id)
            put("title", chat.title ?: chat.members.firstOrNull { it != me }?.let { people[it] } ?: "Chat")
            put("isGroup", chat.group)
            if (last != null) {
                put("lastMessage", last.body)
                put("lastMessageId", last.id)
                put("lastAt", last.sentAt)
            }
            put("unreadCount", all.count { it.id > mark && it.senderId != me })
            put("muted", flag(chat.id, me, "muted"))
            put("archived", flag(chat.id, me, "archived"))
            put("pinned", flag(chat.id, me, "pinned"))
            put("blocked", flag(chat.id, me, "blocked"))
            if (!chat.group) chat.members.firstOrNull { it != me }?.let { put("peerUserId", it) }
        }
    }

    private fun messageJson(m: Message, me: String): JsonObject = buildJsonObject {
        put("id", m.id)
        put("deleted", m.deleted)
        m.edited?.let { put("edited", it) }
        put("starred", me in m.starredBy)
        put("reactions", buildJsonArray {
            m.reactions.forEach { (user, emoji) -> add(buildJsonObject { put("userId", user); put("emoji", emoji) }) }
        })
        put("chatId", m.chatId)
        put("type", "text")
        put("body", m.body)
        put("senderId", m.senderId)
        put("senderName", people[m.senderId] ?: "")
        put("sentAt", m.sentAt)
        m.clientId?.let { put("clientId", it) }
        m.replyTo?.let { id ->
            messages.firstOrNull { it.id == id }?.let { quoted ->
                put("replyTo", buildJsonObject {
                    put("id", quoted.id)
                    put("sender", quoted.senderId)
                    put("text", quoted.body)
                })
            }
        }
    }

    private fun chatOf(chatId: String, me: String): Chat =
        chats.firstOrNull { it.id == chatId && me in it.members }
            ?: throw StubError(404, "Chat not found", "This chat is not available.")

    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    companion object {
        /** stubs/chat.json: from the stub.chatSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.chatSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "chat.json")

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): ChatStubStore =
            ChatStubStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data, clock)
    }
}

/** The chat endpoints, added to the stand-in's routing by BackendStub. */
fun Route.chatRoutes(data: StubData) {
    val store = ChatStubStore.load(data)
    get("/api/chats") { call.chatAnswer(data) { token, _ -> store.list(token) } }
    get("/api/chats/{id}/messages") {
        val params = call.request.queryParameters
        call.chatAnswer(data) { token, _ ->
            store.page(token, call.parameters["id"]!!, params["before"]?.toLongOrNull(), params["limit"]?.toIntOrNull())
        }
    }
    post("/api/chats/start") { call.chatAnswer(data) { token, body -> store.start(token, body) } }
    post("/api/chats/{id}/messages") {
        call.chatAnswer(data) { token, body -> store.send(token, call.parameters["id"]!!, body) }
    }
    post("/api/chats/{id}/settings") { call.chatAnswer(data) { token, body -> store.settings(token, call.parameters["id"]!!, body) } }
    post("/api/chats/{id}/clear") { call.chatAnswer(data) { token, body -> store.clear(token, call.parameters["id"]!!, body) } }
    post("/api/chats/{id}/report") { call.chatAnswer(data) { token, body -> store.report(token, call.parameters["id"]!!, body) } }
    post("/api/chats/{id}/pin") { call.chatAnswer(data) { token, body -> store.pin(token, call.parameters["id"]!!, body) } }
    post("/api/chats/{id}/messages/{mid}/{action}") {
        call.chatAnswer(data) { token, body ->
            val mid = call.parameters["mid"]!!.toLongOrNull() ?: throw StubError(404, "Message not found", "No such message.")
            store.change(token, call.parameters["id"]!!, mid, call.parameters["action"]!!, body)
        }
    }
    post("/api/chats/{id}/read") { call.chatAnswer(data) { token, _ -> store.markRead(token, call.parameters["id"]!!) } }
}

internal suspend fun ApplicationCall.chatAnswer(data: StubData, block: (String?, JsonObject) -> JsonObject) {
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
