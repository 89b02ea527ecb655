/*
 * Part of the backend stand-in (stubs/): the office inbox, the institute's shared chats that the
 * office team answers. Seeded from stubs/office.json (office, team, tags, contacts, chats with
 * their messages); kept in memory. Only team members see the inbox.
 *
 * GET  /api/office/home                 token -> OfficeHome {officeName, member, notice, assignMode,
 *                                        me, team, tags}; member false (and no me) for others.
 * GET  /api/office/chats                token, ?folder=all|mine|unassigned&tag=&q=&offset=&limit=
 *                                        -> {chats: [ChatSummary], counts: {folder: chats with
 *                                        unread}, hasMore}; pinned first, then newest activity;
 *                                        q matches the contact's name or any message text.
 * GET  /api/office/contacts             token, ?q= -> {contacts}: contacts whose name or phone holds q.
 * POST /api/office/chats/start          token, {contactId} -> ChatSummary of that contact's chat,
 *                                        made (unassigned) when there is none; 404 unknown contact.
 * POST /api/office/chats/{id}/flags     token, {pinned?, muted?, markedUnread?} -> ChatSummary; the
 *                                        flags are the member's own.
 * POST /api/office/chats/{id}/assign    token, {ownerId|null} -> ChatSummary; 400 not a teammate.
 * POST /api/office/chats/{id}/read      token, {upTo?} -> {readUpTo}: the member's read mark
 *                                        (default the newest message); clears markedUnread.
 * POST /api/office/seen                 token -> {seen: n}: every chat read up to its newest message.
 * POST /api/office/away                 token, {away} -> OfficeHome.
 * POST /api/office/paused               token, {paused} -> OfficeHome; 400 for members who get no
 *                                        chats given automatically.
 * POST /api/office/quiet                token, {quiet, until?} -> OfficeHome: the member's quiet mode,
 *                                        ending at until (ISO instant, 400 when past) or never.
 * POST /api/office/tags                 token, {name, description?} -> the new tag; 400 blank or taken.
 * POST /api/office/chats/{id}/tags      token, {tagId} -> ChatSummary with the tag on; 404 unknown tag.
 * GET|POST /api/office/chats/{id}/note  token, POST {text} -> {text}: the team's note on the chat.
 * GET  /api/office/templates            token -> {templates: [{name, title, text}]} (text's {{1}} is
 *                                        the one value).
 * POST /api/office/chats/{id}/template  token, {name, values: {text}} -> the stored message, {{1}}
 *                                        filled; 400 when the value is missing.
 * POST /api/office/chats/{id}/link      token, {phone, studentId} -> {chatId}: a WhatsApp number's
 *                                        chat joins the student's chat (made when none).
 * POST /api/office/chats/{id}/unlink    token, {partnerId: phone} -> ChatSummary; the number gets a
 *                                        chat of its own again; 400 when not linked.
 * GET  /api/office/chats/{id}/messages  token, ?before=&limit= -> {messages (oldest first), hasMore}.
 * POST /api/office/chats/{id}/messages  token, {text, clientId?, replyTo?} -> the stored message,
 *                                        sent by the member; an unassigned chat becomes theirs.
 * 401 without a valid session token, 403 for someone outside the team, 404 for an unknown chat.
 */
package stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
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

/** The office inbox of the stand-in, over the accounts of [data]. */
class OfficeStubStore(seed: JsonObject, private val data: StubData, private val clock: () -> Long) {

    private class Member(
        val id: String,
        val name: String,
        val admin: Boolean,
        val agent: Boolean,
        val canAutoAssign: Boolean,
        var away: Boolean,
        var paused: Boolean = false,
        var quietUntil: Long? = null,
        var quiet: Boolean = false,
    )

    private class Contact(val id: String, val name: String, val phone: String?, val subtitle: String?, val whatsapp: Boolean = false)

    private class Message(
        val id: Long,
        var chatId: String,
        val senderId: String,
        val body: String,
        val sentAt: Long,
        val replyTo: Long?,
        val clientId: String?,
    )

    private class Chat(val id: String, val contactId: String, var assignee: String?, val tags: MutableList<String>) {
        val readUpTo = mutableMapOf<String, Long>()
        val pinned = mutableSetOf<String>()
        val muted = mutableSetOf<String>()
        val markedUnread = mutableSetOf<String>()
        val linkedPhones = mutableListOf<String>()
        var note = ""
    }

    private val office: JsonObject = seed["office"]?.jsonObject ?: JsonObject(emptyMap())
    private val team = mutableListOf<Member>()
    private val tags = seed["tags"]?.jsonArray.orEmpty().map { it.jsonObject }.toMutableList()
    private val templates: JsonArray = seed["templates"]?.jsonArray ?: JsonArray(emptyList())
    private val contacts = mutableListOf<Contact>()
    private val chats = mutableListOf<Chat>()
    private val messages = mutableListOf<Message>()
    private var nextId = 1L

    init {
        seed["team"]?.jsonArray?.forEach {
            val o = it.jsonObject
            team += Member(
                o.str("id")!!, o.str("name")!!, o.bool("admin"), o.bool("agent"), o.bool("canAutoAssign"), o.bool("away"),
            )
        }
        seed["contacts"]?.jsonArray?.forEach {
            val o = it.jsonObject
            contacts += Contact(o.str("id")!!, o.str("name")!!, o.str("phone"), o.str("subtitle"), o.bool("whatsapp"))
        }
        val now = clock()
        seed["chats"]?.jsonArray?.forEach { c ->
            val o = c.jsonObject
            val chat = Chat(
                o.str("id")!!,
                o.str("contactId")!!,
                o.str("assignee"),
                o["tags"]?.jsonArray?.map { (it as JsonPrimitive).content }.orEmpty().toMutableList(),
            )
            chats += chat
            o["messages"]?.jsonArray?.forEach { m ->
                val mo = m.jsonObject
                messages += Message(
                    nextId++, chat.id, mo.str("from")!!, mo.str("text")!!,
                    now - ((mo["minutesAgo"] as? JsonPrimitive)?.longOrNull ?: 0L) * 60_000L, null, null,
                )
            }
            val ids = messages.filter { it.chatId == chat.id }.map { it.id }
            val unread = o["unread"]?.jsonObject
            team.forEach { member ->
                // A member has read all but the last "unread" messages of the chat.
                val skip = (unread?.get(member.id) as? JsonPrimitive)?.longOrNull?.toInt() ?: 0
                chat.readUpTo[member.id] = ids.dropLast(skip).lastOrNull() ?: 0L
            }
        }
    }

    @Synchronized
    fun home(token: String?): JsonObject {
        val me = team.firstOrNull { it.id == userId(token) }
        return homeJson(me)
    }

    @Synchronized
    fun list(token: String?, folder: String?, tag: String?, q: String?, offset: Int?, limit: Int?): JsonObject {
        val me = member(token)
        val text = q?.trim()?.lowercase().orEmpty()
        val matching = chats
            .filter { folderHolds(folder ?: "all", it, me) }
            .filter { tag == null || tag in it.tags }
            .filter { chat ->
                text.isEmpty() || nameOf(chat).lowercase().contains(text) ||
                    messages.any { it.chatId == chat.id && it.body.lowercase().contains(text) }
            }
            .sortedWith(compareByDescending<Chat> { me.id in it.pinned }.thenByDescending { lastOf(it)?.sentAt ?: 0L })
        val from = (offset ?: 0).coerceAtLeast(0)
        val size = (limit ?: 30).coerceIn(1, 100)
        val page = matching.drop(from).take(size)
        return buildJsonObject {
            put("chats", JsonArray(page.map { summary(it, me) }))
            put("counts", buildJsonObject {
                for (f in listOf("all", "mine", "unassigned")) {
                    put(f, chats.count { folderHolds(f, it, me) && unreadOf(it, me) > 0 })
                }
            })
            put("hasMore", matching.size > from + page.size)
        }
    }

    @Synchronized
    fun contacts(token: String?, q: String?): JsonObject {
        member(token)
        val text = q?.trim()?.lowercase().orEmpty()
        val found = contacts.filter {
            text.isNotEmpty() && (it.name.lowercase().contains(text) || it.phone?.contains(text) == true)
        }
        return buildJsonObject {
            put("contacts", buildJsonArray {
                found.forEach { c ->
                    add(buildJsonObject {
                        put("id", c.id)
                        put("name", c.name)
                        c.phone?.let { put("phone", it) }
                        c.subtitle?.let { put("subtitle", it) }
                        put("role", if (c.whatsapp) "whatsapp" else "student")
                    })
                }
            })
        }
    }

    @Synchronized
    fun start(token: String?, body: JsonObject): JsonObject {
        val me = member(token)
        val contactId = body.str("contactId")?.trim().orEmpty()
        if (contacts.none { it.id == contactId }) throw StubError(404, "Not found", "This student is not in the contacts.")
        val chat = chats.firstOrNull { it.contactId == contactId }
            ?: Chat("oc-$contactId", contactId, null, mutableListOf()).also { chats += it }
        return summary(chat, me)
    }

    @Synchronized
    fun flags(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = member(token)
        val chat = chatOf(chatId)
        body.boolOrNull("pinned")?.let { if (it) chat.pinned += me.id else chat.pinned -= me.id }
        body.boolOrNull("muted")?.let { if (it) chat.muted += me.id else chat.muted -= me.id }
        body.boolOrNull("markedUnread")?.let { if (it) chat.markedUnread += me.id else chat.markedUnread -= me.id }
        return summary(chat, me)
    }

    @Synchronized
    fun assign(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = member(token)
        val chat = chatOf(chatId)
        val owner = body.str("ownerId")
        if (owner != null && team.none { it.id == owner }) {
            throw StubError(400, "Not in the team", "Chats can only go to the office team.")
        }
        chat.assignee = owner
        return summary(chat, me)
    }

    @Synchronized
    fun read(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = member(token)
        val chat = chatOf(chatId)
        val newest = lastOf(chat)?.id ?: 0L
        val upTo = ((body["upTo"] as? JsonPrimitive)?.longOrNull ?: newest).coerceIn(0L, newest)
        chat.readUpTo[me.id] = maxOf(chat.readUpTo[me.id] ?: 0L, upTo)
        chat.markedUnread -= me.id
        return buildJsonObject { put("readUpTo", chat.readUpTo[me.id] ?: 0L) }
    }

    @Synchronized
    fun seen(token: String?): JsonObject {
        val me = member(token)
        var count = 0
        chats.forEach { chat ->
            if (unreadOf(chat, me) > 0) count++
            chat.readUpTo[me.id] = lastOf(chat)?.id ?: 0L
            chat.markedUnread -= me.id
        }
        return buildJsonObject { put("seen", count) }
    }

    @Synchronized
    fun away(token: String?, body: JsonObject): JsonObject {
        val me = member(token)
        me.away = body.boolOrNull("away") ?: throw StubError(400, "Bad request", "Say whether you are away.")
        return homeJson(me)
    }

    @Synchronized
    fun paused(token: String?, body: JsonObject): JsonObject {
        val me = member(token)
        if (!me.canAutoAssign) throw StubError(400, "Not given chats", "New chats are not given to you automatically.")
        me.paused = body.boolOrNull("paused") ?: throw StubError(400, "Bad request", "Say whether to pause.")
        return homeJson(me)
    }

    /** Quiet mode: {quiet, until?}; until is an ISO instant in the future, none means until turned back on. */
    @Synchronized
    fun quiet(token: String?, body: JsonObject): JsonObject {
        val me = member(token)
        val quiet = body.boolOrNull("quiet") ?: throw StubError(400, "Bad request", "Say whether to be quiet.")
        val until = body.str("until")?.let {
            runCatching { java.time.Instant.parse(it).toEpochMilli() }.getOrNull()
                ?: throw StubError(400, "Bad time", "The end of the quiet time could not be read.")
        }
        if (quiet && until != null && until <= clock()) throw StubError(400, "Time passed", "Pick a time still to come.")
        me.quiet = quiet
        me.quietUntil = until.takeIf { quiet }
        return homeJson(me)
    }

    /** Puts tag {tagId} on the chat (once). */
    @Synchronized
    fun tag(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = member(token)
        val chat = chatOf(chatId)
        val tagId = body.str("tagId")
        if (tags.none { it.str("id") == tagId }) throw StubError(404, "Tag not found", "This tag is no longer there.")
        if (tagId!! !in chat.tags) chat.tags += tagId
        return summary(chat, me)
    }

    /** A new tag {name, description?}; names are unique. */
    @Synchronized
    fun newTag(token: String?, body: JsonObject): JsonObject {
        member(token)
        val name = body.str("name")?.trim().orEmpty()
        if (name.isEmpty()) throw StubError(400, "No name", "Give the tag a name.")
        if (tags.any { it.str("name").equals(name, ignoreCase = true) }) throw StubError(400, "Tag exists", "There is a tag of that name.")
        val tag = buildJsonObject {
            put("id", "t-" + nextId++)
            put("name", name)
            body.str("description")?.let { put("description", it) }
        }
        tags += tag
        return tag
    }

    @Synchronized
    fun note(token: String?, chatId: String, body: JsonObject?): JsonObject {
        member(token)
        val chat = chatOf(chatId)
        if (body != null) chat.note = body.str("text")?.trim()?.take(2000).orEmpty()
        return buildJsonObject { put("text", chat.note) }
    }

    @Synchronized
    fun templates(token: String?): JsonObject {
        member(token)
        return buildJsonObject { put("templates", templates) }
    }

    /** Sends template {name, values: {text}} on WhatsApp: stored as the member's message, {{1}} filled. */
    @Synchronized
    fun sendTemplate(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = member(token)
        val chat = chatOf(chatId)
        val template = templates.map { it.jsonObject }.firstOrNull { it.str("name") == body.str("name") }
            ?: throw StubError(404, "Template not found", "This template is no longer there.")
        val value = body["values"]?.jsonObject?.str("text")?.trim().orEmpty()
        val wording = template.str("text").orEmpty()
        if ("{{1}}" in wording && value.isEmpty()) throw StubError(400, "Value missing", "Fill in the template's value.")
        val message = Message(nextId++, chat.id, me.id, wording.replace("{{1}}", value), clock(), null, null)
        messages += message
        chat.readUpTo[me.id] = message.id
        return messageJson(message)
    }

    /** Joins WhatsApp chat [chatId] into the chat of student {studentId}; {chatId} of that chat. */
    @Synchronized
    fun link(token: String?, chatId: String, body: JsonObject): JsonObject {
        member(token)
        val chat = chatOf(chatId)
        val phone = body.str("phone")
        val number = contacts.firstOrNull { it.id == chat.contactId && it.whatsapp && it.phone == phone }
            ?: throw StubError(400, "Not a WhatsApp chat", "Only a WhatsApp number can be linked.")
        val student = contacts.firstOrNull { it.id == body.str("studentId") && !it.whatsapp }
            ?: throw StubError(404, "Not found", "This student is not in the contacts.")
        val target = chats.firstOrNull { it.contactId == student.id }
            ?: Chat("oc-${student.id}", student.id, chat.assignee, mutableListOf()).also { chats += it }
        messages.filter { it.chatId == chat.id }.forEach { it.chatId = target.id }
        target.linkedPhones += number.phone!!
        chat.tags.filter { it !in target.tags }.forEach { target.tags += it }
        chats -= chat
        return buildJsonObject { put("chatId", target.id) }
    }

    /** Splits WhatsApp number {partnerId} from chat [chatId]: its new messages go to a chat of its own. */
    @Synchronized
    fun unlink(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = member(token)
        val chat = chatOf(chatId)
        val phone = body.str("partnerId")
        if (phone == null || !chat.linkedPhones.remove(phone)) throw StubError(400, "Not linked", "No number is linked to this chat.")
        val number = contacts.first { it.whatsapp && it.phone == phone }
        if (chats.none { it.contactId == number.id }) chats += Chat("oc-${number.id}", number.id, null, mutableListOf())
        return summary(chat, me)
    }

    @Synchronized
    fun page(token: String?, chatId: String, before: Long?, limit: Int?): JsonObject {
        member(token)
        val chat = chatOf(chatId)
        val size = (limit ?: 30).coerceIn(1, 100)
        val older = messages.filter { it.chatId == chat.id && (before == null || it.id < before) }
        val page = older.takeLast(size)
        return buildJsonObject {
            put("messages", buildJsonArray { page.forEach { add(messageJson(it)) } })
            put("hasMore", older.size > page.size)
        }
    }

    @Synchronized
    fun send(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = member(token)
        val chat = chatOf(chatId)
        val text = body.str("text")?.trim().orEmpty()
        if (text.isEmpty()) throw StubError(400, "Empty message", "Type a message first.")
        if (text.length > 4000) throw StubError(400, "Message too long", "A message can be at most 4000 characters.")
        val clientId = body.str("clientId")
        messages.firstOrNull { it.chatId == chat.id && it.senderId == me.id && clientId != null && it.clientId == clientId }
            ?.let { return messageJson(it) }
        val replyTo = (body["replyTo"] as? JsonPrimitive)?.longOrNull
        if (replyTo != null && messages.none { it.id == replyTo && it.chatId == chat.id }) {
            throw StubError(404, "Message not found", "The message you replied to is no longer in this chat.")
        }
        val message = Message(nextId++, chat.id, me.id, text, clock(), replyTo, clientId)
        messages += message
        chat.readUpTo[me.id] = message.id
        if (chat.assignee == null) chat.assignee = me.id
        return messageJson(message)
    }

    private fun homeJson(me: Member?): JsonObject = buildJsonObject {
        put("officeName", office.str("name") ?: "Office")
        put("member", me != null)
        put("assignMode", office.str("assignMode") ?: "auto")
        put("ringOutsideHours", office.bool("ringOutsideHours"))
        if (me == null) {
            office.str("notice")?.let { put("notice", it) }
            return@buildJsonObject
        }
        put("me", buildJsonObject {
            put("id", me.id)
            put("name", me.name)
            put("admin", me.admin)
            put("agent", me.agent)
            if (me.agent) put("agentName", me.name)
            put("canAutoAssign", me.canAutoAssign)
            put("away", me.away)
            put("paused", me.paused)
            // A quiet time whose end has passed is over.
            val quiet = me.quiet && (me.quietUntil ?: Long.MAX_VALUE) > clock()
            put("quiet", quiet)
            if (quiet) me.quietUntil?.let { put("quietUntil", java.time.Instant.ofEpochMilli(it).toString()) }
        })
        put("team", buildJsonArray {
            team.forEach { m ->
                add(buildJsonObject {
                    put("id", m.id)
                    put("name", m.name)
                    put("away", m.away)
                })
            }
        })
        put("tags", JsonArray(tags))
    }

    private fun folderHolds(folder: String, chat: Chat, me: Member): Boolean = when (folder) {
        "mine" -> chat.assignee == me.id
        "unassigned" -> chat.assignee == null
        "all" -> true
        else -> throw StubError(400, "Unknown folder", "Pick all, mine or unassigned.")
    }

    private fun summary(chat: Chat, me: Member): JsonObject {
        val last = lastOf(chat)
        return buildJsonObject {
            put("id", chat.id)
            put("title", nameOf(chat))
            put("peerUserId", chat.contactId)
            // The WhatsApp number of the chat: its own, or the one linked into it.
            (contacts.firstOrNull { it.id == chat.contactId && it.whatsapp }?.phone ?: chat.linkedPhones.firstOrNull())
                ?.let { put("phone", it) }
            if (last != null) {
                put("lastMessage", last.body)
                put("lastMessageId", last.id)
                put("lastAt", last.sentAt)
            }
            put("unreadCount", unreadOf(chat, me))
            put("pinned", me.id in chat.pinned)
            put("muted", me.id in chat.muted)
            put("markedUnread", me.id in chat.markedUnread)
        }
    }

    private fun unreadOf(chat: Chat, me: Member): Int {
        val mark = chat.readUpTo[me.id] ?: 0L
        return messages.count { it.chatId == chat.id && it.id > mark && it.senderId != me.id }
    }

    private fun lastOf(chat: Chat): Message? = messages.lastOrNull { it.chatId == chat.id }

    private fun nameOf(chat: Chat): String = contacts.firstOrNull { it.id == chat.contactId }?.name ?: "Student"

    private fun senderName(id: String): String =
        team.firstOrNull { it.id == id }?.name ?: contacts.firstOrNull { it.id == id }?.name ?: ""

    private fun messageJson(m: Message): JsonObject = buildJsonObject {
        put("id", m.id)
        put("chatId", m.chatId)
        put("type", "text")
        put("body", m.body)
        put("senderId", m.senderId)
        put("senderName", senderName(m.senderId))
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

    private fun chatOf(chatId: String): Chat =
        chats.firstOrNull { it.id == chatId } ?: throw StubError(404, "Chat not found", "This chat is not available.")

    private fun member(token: String?): Member {
        val id = userId(token)
        return team.firstOrNull { it.id == id }
            ?: throw StubError(403, "Not in the office team", office.str("notice") ?: "The office inbox is not yours.")
    }

    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

    private fun JsonObject.bool(key: String): Boolean = boolOrNull(key) ?: false

    private fun JsonObject.boolOrNull(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull

    companion object {
        /** stubs/office.json: from the stub.officeSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.officeSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "office.json")

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): OfficeStubStore =
            OfficeStubStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data, clock)
    }
}

/** The office inbox endpoints, added to the stand-in's routing by BackendStub. */
fun Route.officeRoutes(data: StubData) {
    val store = OfficeStubStore.load(data)
    get("/api/office/home") { call.chatAnswer(data) { token, _ -> store.home(token) } }
    get("/api/office/chats") {
        val p = call.request.queryParameters
        call.chatAnswer(data) { token, _ ->
            store.list(token, p["folder"], p["tag"], p["q"], p["offset"]?.toIntOrNull(), p["limit"]?.toIntOrNull())
        }
    }
    get("/api/office/contacts") {
        call.chatAnswer(data) { token, _ -> store.contacts(token, call.request.queryParameters["q"]) }
    }
    post("/api/office/chats/start") { call.chatAnswer(data) { token, body -> store.start(token, body) } }
    post("/api/office/chats/{id}/flags") {
        call.chatAnswer(data) { token, body -> store.flags(token, call.parameters["id"]!!, body) }
    }
    post("/api/office/chats/{id}/assign") {
        call.chatAnswer(data) { token, body -> store.assign(token, call.parameters["id"]!!, body) }
    }
    post("/api/office/chats/{id}/read") {
        call.chatAnswer(data) { token, body -> store.read(token, call.parameters["id"]!!, body) }
    }
    post("/api/office/seen") { call.chatAnswer(data) { token, _ -> store.seen(token) } }
    post("/api/office/away") { call.chatAnswer(data) { token, body -> store.away(token, body) } }
    post("/api/office/paused") { call.chatAnswer(data) { token, body -> store.paused(token, body) } }
    post("/api/office/quiet") { call.chatAnswer(data) { token, body -> store.quiet(token, body) } }
    post("/api/office/tags") { call.chatAnswer(data) { token, body -> store.newTag(token, body) } }
    get("/api/office/templates") { call.chatAnswer(data) { token, _ -> store.templates(token) } }
    post("/api/office/chats/{id}/tags") { call.chatAnswer(data) { token, body -> store.tag(token, call.parameters["id"]!!, body) } }
    get("/api/office/chats/{id}/note") { call.chatAnswer(data) { token, _ -> store.note(token, call.parameters["id"]!!, null) } }
    post("/api/office/chats/{id}/note") { call.chatAnswer(data) { token, body -> store.note(token, call.parameters["id"]!!, body) } }
    post("/api/office/chats/{id}/template") {
        call.chatAnswer(data) { token, body -> store.sendTemplate(token, call.parameters["id"]!!, body) }
    }
    post("/api/office/chats/{id}/link") { call.chatAnswer(data) { token, body -> store.link(token, call.parameters["id"]!!, body) } }
    post("/api/office/chats/{id}/unlink") { call.chatAnswer(data) { token, body -> store.unlink(token, call.parameters["id"]!!, body) } }
    get("/api/office/chats/{id}/messages") {
        val p = call.request.queryParameters
        call.chatAnswer(data) { token, _ ->
            store.page(token, call.parameters["id"]!!, p["before"]?.toLongOrNull(), p["limit"]?.toIntOrNull())
        }
    }
    post("/api/office/chats/{id}/messages") {
        call.chatAnswer(data) { token, body -> store.send(token, call.parameters["id"]!!, body) }
    }
}
