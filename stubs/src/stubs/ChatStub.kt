/*
 * Part of the backend stand-in (stubs/): the chats of the signed-in user. Seeded from
 * stubs/chat.json (people, chats with their members, messages); kept in memory.
 *
 * GET  /api/chats                      token -> {chats: [ChatSummary]} of the chats the user is in,
 *                                       newest activity first; a one-to-one chat is titled with
 *                                       the other member's name; unreadCount counts others'
 *                                       messages after the user's read mark; lastMessage is the last
 *                                       message's text, or what it holds (a photo, a file's name).
 * GET  /api/chats/{id}/messages        token, ?before=<message id>&limit=<1..100, default 30> ->
 *                                       {messages (oldest first), hasMore}: the newest [limit]
 *                                       messages older than [before] (or the newest overall).
 * POST /api/chats/{id}/messages        token, {text, clientId?, replyTo?, poll?: {options, multiple}, mentions?: [{userId, name}]}
 *                                       -> the stored message (400 a poll of fewer than two options), keeping the
 *                                       mentions of the chat's members whose @name the text holds;
 *                                       400 blank text or text over 4000 characters, 404 unknown
 *                                       reply; the same clientId sent twice stores one message.
 * POST /api/chats/{id}/files          token, {name, mime, kind, data (Base64), caption?, viewOnce?, clientId?} ->
 *                                       the stored message with its media url; 400 an empty file, 413 over 25 MB.
 *                                       A view-once photo or video shows its url only in the answer of
 * POST /api/chats/{id}/messages/{mid}/open  token -> the message with its url, once per receiver, for 14 days.
 * POST /api/chats/{id}/messages/{mid}/cancel  token -> the sender's event, cancelled: it takes no more answers.
 * GET  /api/chats/files/{fid}          the bytes of a sent file (no token: the url is the message's; a Range
 *                                      header gets 206 with that part).
 * POST /api/chats/{id}/forward        token, {chatId, messageId} -> the copy, sent by the user into {id} as
 *                                       forwarded; 404 a message the user can't see, 403 a blocked chat.
 * GET  /api/chats/{id}/messages/{mid}/info  token -> {isDirect, recipients, readCount, readBy, deliveredTo}
 *                                       of the user's own message (403 another's).
 * GET  /api/chats/{id}/search          token, ?q=<2+ letters>&before=<id> -> {messages (newest first, 20),
 *                                       before?}: the visible messages whose text holds q; 400 under two letters.
 * POST /api/chats/{id}/read            token -> {readUpTo}: moves the user's read mark to the newest
 *                                       message.
 * POST /api/chats/start                token, {userId} -> ChatSummary of the one-to-one chat with
 *                                       that person, made when there is none; 400 own id, 404
 *                                       unknown person.
 * POST /api/chats/{id}/settings       token, {muted?, mutedForever?, archived?, pinned?, blocked?, userId?} ->
 *                                       the user's ChatSummary with those settings; blocking needs the
 *                                       other member's userId (400 in a group or for another user);
 *                                       a blocked chat refuses sends with 403.
 * POST /api/chats/{id}/messages/{mid}/edit|star|react|delete|vote token, {text} | {starred} | {emoji?} |
 *                                       {forEveryone} -> the message as the user sees it; only the
 *                                       sender edits or deletes for everyone (403), 400 blank text.
 *                                       vote {picks}: a poll member's picks (empty takes them back);
 *                                       400 not a poll, an unknown option or two picks of a one-answer poll.
 * POST /api/chats/{id}/messages/{mid}/answer  token, {picks: [index]} -> {message, streak?}: a member's one answer to a
 *                                       quiz, kept until its answer time (then the quiz shows the right option, the
 *                                       share of each and the explanation); streak counts the days in a row the user
 *                                       answered the chat's daily quiz. 400 not a quiz, answered twice, an unknown
 *                                       option, or after the answer time.
 * GET  /api/chats/{id}/quiz-board      token, ?period=week|month|all -> {participants (20), totalParticipants, myRank}:
 *                                       the members who answered the chat's quizzes sent in the last 7 or 30 days or
 *                                       ever, most right answers (of quizzes whose answer is out) first, with their
 *                                       answers and daily streaks; 400 another period.
 * POST /api/chats/{id}/pin             token, {messageId?} -> {pinned?}: pins (or with null unpins) a
 *                                       message for the whole chat; the thread page carries it.
 * POST /api/chats/{id}/clear           token, {delete} -> {}: hides the chat's messages so far from the
 *                                       user; delete also hides the chat until a new message comes.
 * POST /api/chats/{id}/report          token, {reason, note, messageId?} -> {id}; 400 blank reason,
 *                                       404 a message not in the chat.
 * GET  /api/chats/{id}/members         token, ?offset=<n> -> {title, count, members: [{id, name, role, type}]
 *                                       (20 from offset), hasMore} of a group; 400 a one-to-one chat.
 * POST /api/chats/{id}/picture         token, {data (Base64)?} -> the ChatSummary with its avatarUrl; no data
 *                                       removes the picture; 400 a one-to-one chat or an empty picture.
 * GET  /api/chats/starred            token, ?q=&before=<message id> -> {items: [{chatId, chatTitle, message}] (newest
 *                                       first, 20), hasMore}: the user's starred messages; q keeps those whose
 *                                       text or chat title holds it.
 * GET  /api/chats/contacts            token, ?q=<name start> -> {contacts: [{id, name, kind, role, status, isSpecial}],
 *                                       guests, settings: {guestsAllowed}}: without q the office and the user's
 *                                       teachers (staff: everyone); with q the people whose name or a word of it
 *                                       starts with q; 400 a q under two letters.
 * GET  /api/chats/{id}/scheduled       token -> {items: [{id, chatId, text, sendAt (ISO instant), replyTo?}]}: the user's
 *                                       messages of the chat set to go out later, soonest first.
 * POST /api/chats/{id}/scheduled       token, {text, sendAt, replyTo?} -> the scheduled item; 400 blank text or a
 *                                       time unreadable or past, 403 a blocked chat, 404 unknown reply.
 * POST /api/chats/scheduled/{sid}/edit|send|delete  token, {text?, sendAt?} | {} | {} -> the item changed, the
 *                                       message sent now, or {}; 404 another user's. A scheduled message whose
 *                                       time came is sent (as the user's own) on the next request of its chat.
 * POST /api/chats/{id}/leave           token -> {}: the user leaves the group (400 a one-to-one chat).
 * POST /api/chats/{id}/theme           token, {theme?} -> the ChatSummary with its themeName: the group's
 *                                       owner sets (or without theme clears) the theme every member sees;
 *                                       400 a one-to-one chat, 403 another member.
 * 401 without a valid session token, 404 for a chat the user is not in.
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
        /** A poll's options (null for other messages), whether more than one may be picked, and each member's picks. */
        var pollOptions: List<String>? = null
        var pollMultiple = false
        val votes = linkedMapOf<String, List<Int>>()
        /** A file message: the id of its stored file, and whether it may be opened once only. */
        var file: Long? = null
        var kind = "text"
        var viewOnce = false
        /** A card message's card (title, items), as the seed gives it. */
        var card: JsonObject? = null
        /** An event message's start, end, place, link and note, as the seed gives them; its members answer it as a poll of three. */
        var event: JsonObject? = null
        var cancelled = false
        /** Who opened a view-once message (each member once). */
        val openedBy = mutableSetOf<String>()
        var forwarded = false
        /** A quiz message's options, right option, explanation and daily mark, as the seed gives them; its answer time and each member's pick. */
        var quiz: JsonObject? = null
        var answerAt = 0L
        val answers = linkedMapOf<String, Int>()
        /** The members named with @ in the text: id -> the name used. */
        var mentions = emptyMap<String, String>()
    }

    /** A file sent in a chat: its name, type and bytes. */
    private class StoredFile(val name: String, val mime: String, val bytes: ByteArray)
    private val files = mutableMapOf<Long, StoredFile>()

    private class Chat(val id: String, val title: String?, val group: Boolean, val members: MutableList<String>) {
        var pinned: Long? = null
        var owner: String? = null
        /** The id of the stored file of the group's picture. */
        var picture: Long? = null
        /** The theme the owner set for the whole group. */
        var theme: String? = null
    }

    private val people = mutableMapOf<String, String>()
    /** person id -> student or teacher */
    private val types = mutableMapOf<String, String>()
    /** person id -> a line about a special guest */
    private val statuses = mutableMapOf<String, String>()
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
            o.str("type")?.let { types[o.str("id")!!] = it }
            o.str("status")?.let { statuses[o.str("id")!!] = it }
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
            chat.owner = o.str("owner")
            chats += chat
            // Messages are listed oldest first; "minutesAgo" places them before now.
            o["messages"]?.jsonArray?.forEach { m ->
                val mo = m.jsonObject
                messages += Message(
                    nextId++, chat.id, mo.str("from")!!, mo.str("text")!!,
                    now - ((mo["minutesAgo"] as? JsonPrimitive)?.longOrNull ?: 0L) * 60_000L, null, null,
                ).apply {
                    mo["poll"]?.jsonObject?.let { poll ->
                        pollOptions = poll["options"]!!.jsonArray.map { (it as JsonPrimitive).content }
                        pollMultiple = (poll["multiple"] as? JsonPrimitive)?.booleanOrNull ?: false
                    }
                    mo["card"]?.jsonObject?.let { card = it; kind = "card" }
                    mo["event"]?.jsonObject?.let { event = it; kind = "event" }
                    // "answerInMinutes" places a quiz's answer time after the stand-in's start (before it when negative).
                    mo["quiz"]?.jsonObject?.let { q ->
                        quiz = q
                        kind = "quiz"
                        answerAt = now + ((q["answerInMinutes"] as? JsonPrimitive)?.longOrNull ?: 0L) * 60_000L
                        q["answers"]?.jsonObject?.forEach { (who, pick) -> answers[who] = (pick as JsonPrimitive).content.toInt() }
                    }
                }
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
        sendDue()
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
        sendDue()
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
        message.mentions = body["mentions"]?.jsonArray.orEmpty().map { it.jsonObject }
            .mapNotNull { m -> m.str("userId")?.takeIf { it in chat.members }?.let { it to m.str("name").orEmpty() } }
            .filter { (_, name) -> name.isNotBlank() && "@$name" in text }.toMap()
        body["poll"]?.jsonObject?.let { poll ->
            val options = poll["options"]?.jsonArray?.map { (it as JsonPrimitive).content.trim() }.orEmpty().filter { it.isNotEmpty() }
            if (options.size < 2) throw StubError(400, "Add options", "A poll needs at least two options.")
            message.pollOptions = options
            message.pollMultiple = (poll["multiple"] as? JsonPrimitive)?.booleanOrNull ?: false
        }
        messages += message
        readUpTo.getOrPut(chat.id) { mutableMapOf() }[me] = message.id
        return messageJson(message, me)
    }

    /** A file message {name, mime, kind, data (Base64), caption?, viewOnce?, clientId?}; [base] is where files are fetched. */
    @Synchronized
    fun sendFile(token: String?, chatId: String, body: JsonObject, base: String): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        if (chat.members.any { flag(chat.id, it, "blocked") }) {
            throw StubError(403, "Blocked", "No one can send messages in this chat until it is unblocked.")
        }
        val name = body.str("name")?.trim().orEmpty()
        val bytes = runCatching { java.util.Base64.getDecoder().decode(body.str("data").orEmpty()) }.getOrNull()
        if (name.isEmpty() || bytes == null || bytes.isEmpty()) throw StubError(400, "Empty file", "This file is empty.")
        if (bytes.size > 25 * 1024 * 1024) throw StubError(413, "File too large", "Files up to 25 MB can be sent.")
        val kind = body.str("kind")?.takeIf { it in setOf("image", "video", "audio", "voice", "file") } ?: "file"
        val message = Message(nextId++, chat.id, me, body.str("caption")?.trim().orEmpty(), clock(), null, body.str("clientId"))
        message.kind = kind
        message.viewOnce = (body["viewOnce"] as? JsonPrimitive)?.booleanOrNull == true && kind in setOf("image", "video")
        message.file = message.id
        files[message.id] = StoredFile(name, body.str("mime") ?: "application/octet-stream", bytes)
        fileBase = base
        messages += message
        readUpTo.getOrPut(chat.id) { mutableMapOf() }[me] = message.id
        return messageJson(message, me)
    }

    private var fileBase = ""

    /** Forwards {chatId, messageId} (a message the user can see) into [chatId] as the user's own. */
    @Synchronized
    fun forward(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = userId(token)
        val to = chatOf(chatId, me)
        val from = chatOf(body.str("chatId").orEmpty(), me)
        val id = (body["messageId"] as? JsonPrimitive)?.longOrNull
        val m = messages.firstOrNull { it.id == id && it.chatId == from.id && me !in it.hiddenFor && !it.deleted }
            ?: throw StubError(404, "Message not found", "The message is no longer in this chat.")
        if (to.members.any { flag(to.id, it, "blocked") }) {
            throw StubError(403, "Blocked", "No one can send messages in this chat until it is unblocked.")
        }
        val copy = Message(nextId++, to.id, me, m.body, clock(), null, null)
        copy.kind = m.kind
        copy.file = m.file
        copy.pollOptions = m.pollOptions
        copy.pollMultiple = m.pollMultiple
        copy.forwarded = true
        messages += copy
        readUpTo.getOrPut(to.id) { mutableMapOf() }[me] = copy.id
        return messageJson(copy, me)
    }

    /** Who of the other members read the user's message [messageId] (their read mark is at or past it). */
    @Synchronized
    fun info(token: String?, chatId: String, messageId: Long): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        val m = messages.firstOrNull { it.id == messageId && it.chatId == chat.id }
            ?: throw StubError(404, "Message not found", "The message is no longer in this chat.")
        if (m.senderId != me) throw StubError(403, "Not yours", "Only your own messages have info.")
        val others = chat.members.filter { it != me }
        val read = others.filter { (readUpTo[chat.id]?.get(it) ?: 0L) >= m.id }
        fun person(id: String) = buildJsonObject { put("id", id); put("name", people[id] ?: "") }
        return buildJsonObject {
            put("isDirect", !chat.group)
            put("recipients", others.size)
            put("readCount", read.size)
            put("readBy", buildJsonArray { read.forEach { add(person(it)) } })
            put("deliveredTo", buildJsonArray { others.forEach { add(person(it)) } })
        }
    }

    /** The user's visible messages of [chatId] whose text holds [query] (2+ letters), newest first, 20 a page. */
    @Synchronized
    fun search(token: String?, chatId: String, query: String?, before: Long?): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        val q = query?.trim().orEmpty()
        if (q.length < 2) throw StubError(400, "Too short", "Type at least two letters.")
        val cleared = clearedUpTo[chat.id]?.get(me) ?: 0L
        val hits = messages.filter {
            it.chatId == chat.id && it.id > cleared && me !in it.hiddenFor && !it.deleted &&
                (before == null || it.id < before) && it.body.contains(q, ignoreCase = true)
        }.asReversed()
        val page = hits.take(20)
        return buildJsonObject {
            put("messages", buildJsonArray { page.forEach { add(messageJson(it, me)) } })
            if (hits.size > page.size) put("before", page.last().id)
        }
    }

    /** A message of [senderId] set to go to [chatId] at [sendAt] (epoch ms). */
    private class Scheduled(val id: Long, val chatId: String, val senderId: String, var text: String, var sendAt: Long, val replyTo: Long?)
    private val scheduled = mutableListOf<Scheduled>()
    private var nextScheduledId = 1L

    /** Sends the scheduled messages whose time has come, each as its sender's message at that moment. */
    private fun sendDue() {
        val due = scheduled.filter { it.sendAt <= clock() }.sortedBy { it.sendAt }
        scheduled -= due.toSet()
        due.forEach { s -> runCatching { deliverScheduled(s) } }
    }

    private fun deliverScheduled(s: Scheduled): Message {
        val chat = chatOf(s.chatId, s.senderId)
        if (chat.members.any { flag(chat.id, it, "blocked") }) {
            throw StubError(403, "Blocked", "No one can send messages in this chat until it is unblocked.")
        }
        val message = Message(nextId++, chat.id, s.senderId, s.text, clock(), s.replyTo?.takeIf { id -> messages.any { it.id == id } }, null)
        messages += message
        readUpTo.getOrPut(chat.id) { mutableMapOf() }[s.senderId] = message.id
        return message
    }

    @Synchronized
    fun scheduledList(token: String?, chatId: String): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        sendDue()
        val mine = scheduled.filter { it.chatId == chat.id && it.senderId == me }.sortedBy { it.sendAt }
        return buildJsonObject { put("items", buildJsonArray { mine.forEach { add(scheduledJson(it)) } }) }
    }

    @Synchronized
    fun schedule(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        if (chat.members.any { flag(chat.id, it, "blocked") }) {
            throw StubError(403, "Blocked", "No one can send messages in this chat until it is unblocked.")
        }
        val replyTo = (body["replyTo"] as? JsonPrimitive)?.longOrNull
        if (replyTo != null && messages.none { it.id == replyTo && it.chatId == chat.id }) {
            throw StubError(404, "Message not found", "The message you replied to is no longer in this chat.")
        }
        val item = Scheduled(nextScheduledId++, chat.id, me, scheduledText(body.str("text")), sendTime(body.str("sendAt")), replyTo)
        scheduled += item
        return scheduledJson(item)
    }

    /** edit {text?, sendAt?}, send (now) or delete one of the user's scheduled messages. */
    @Synchronized
    fun changeScheduled(token: String?, id: Long, action: String, body: JsonObject): JsonObject {
        val me = userId(token)
        val item = scheduled.firstOrNull { it.id == id && it.senderId == me }
            ?: throw StubError(404, "Not found", "This scheduled message was sent or deleted.")
        return when (action) {
            "edit" -> {
                body.str("text")?.let { item.text = scheduledText(it) }
                body.str("sendAt")?.let { item.sendAt = sendTime(it) }
                scheduledJson(item)
            }
            "send" -> messageJson(deliverScheduled(item), me).also { scheduled -= item }
            "delete" -> JsonObject(emptyMap()).also { scheduled -= item }
            else -> throw StubError(404, "Not found", "No such action.")
        }
    }

    private fun scheduledText(text: String?): String {
        val t = text?.trim().orEmpty()
        if (t.isEmpty()) throw StubError(400, "Empty message", "Type a message first.")
        if (t.length > 4000) throw StubError(400, "Message too long", "A message can be at most 4000 characters.")
        return t
    }

    private fun sendTime(at: String?): Long {
        val time = runCatching { java.time.Instant.parse(at.orEmpty()).toEpochMilli() }.getOrNull()
            ?: throw StubError(400, "Bad time", "Pick a day and a time.")
        if (time <= clock()) throw StubError(400, "Time passed", "Pick a time still to come.")
        return time
    }

    private fun scheduledJson(s: Scheduled) = buildJsonObject {
        put("id", s.id)
        put("chatId", s.chatId)
        put("text", s.text)
        put("sendAt", java.time.Instant.ofEpochMilli(s.sendAt).toString())
        s.replyTo?.let { put("replyTo", it) }
    }

    /**
     * The messages the user starred in the chats they are in, newest first, 20 a page older than
     * [before]; a [query] keeps those whose text or chat title holds it.
     */
    @Synchronized
    fun starred(token: String?, query: String?, before: Long?): JsonObject {
        val me = userId(token)
        val q = query?.trim().orEmpty()
        val hits = messages.filter { m ->
            me in m.starredBy && !m.deleted && me !in m.hiddenFor && (before == null || m.id < before) &&
                chats.any { it.id == m.chatId && me in it.members }
        }.map { it to chatOf(it.chatId, me) }.filter { (m, chat) ->
            q.isEmpty() || m.body.contains(q, ignoreCase = true) || chatTitle(chat, me).contains(q, ignoreCase = true)
        }.asReversed()
        val page = hits.take(20)
        return buildJsonObject {
            put("items", buildJsonArray {
                page.forEach { (m, chat) ->
                    add(buildJsonObject {
                        put("chatId", chat.id)
                        put("chatTitle", chatTitle(chat, me))
                        put("message", messageJson(m, me))
                    })
                }
            })
            put("hasMore", hits.size > page.size)
        }
    }

    private fun chatTitle(chat: Chat, me: String): String =
        chat.title ?: chat.members.firstOrNull { it != me }?.let { people[it] } ?: "Chat"

    /** The bytes and type of a sent file, or null. */
    @Synchronized
    fun file(id: Long): Pair<String, ByteArray>? = files[id]?.let { it.mime to it.bytes }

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
            "cancel" -> {
                if (!own || m.event == null) throw StubError(403, "Can't cancel", "Only the sender can cancel an event.")
                m.cancelled = true
            }
            "open" -> {
                if (!m.viewOnce || own || m.deleted || me in m.openedBy || clock() - m.sentAt > VIEW_ONCE_MS) {
                    throw StubError(403, "Can't open", "A view-once message opens once, for the people it was sent to.")
                }
                m.openedBy += me
            }
            "vote" -> {
                // An event's answers are going, maybe and not going.
                val options = m.pollOptions ?: m.event?.takeIf { !m.cancelled }?.let { listOf("going", "maybe", "no") }
                    ?: throw StubError(400, "Not a poll", "Only a poll or an open event takes votes.")
                val picks = body["picks"]?.jsonArray?.map { (it as JsonPrimitive).longOrNull?.toInt() ?: -1 }.orEmpty().distinct()
                if (picks.any { it !in options.indices }) throw StubError(400, "No such option", "Pick one of the poll's options.")
                if (picks.size > 1 && !m.pollMultiple) throw StubError(400, "One answer", "This poll takes one answer.")
                if (picks.isEmpty()) m.votes -= me else m.votes[me] = picks.sorted()
            }
            else -> throw StubError(404, "Not found", "No such change.")
        }
        return messageJson(m, me, open = action == "open")
    }

    /** The user's answer {picks: [index]} to the quiz [messageId], and the daily streak it keeps. */
    @Synchronized
    fun answer(token: String?, chatId: String, messageId: Long, body: JsonObject): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        val m = messages.firstOrNull { it.id == messageId && it.chatId == chat.id && me !in it.hiddenFor && !it.deleted }
            ?: throw StubError(404, "Message not found", "The message is no longer in this chat.")
        val quiz = m.quiz ?: throw StubError(400, "Not a quiz", "Only a quiz takes an answer.")
        if (clock() >= m.answerAt) throw StubError(400, "Quiz closed", "This quiz's answer is already out.")
        if (me in m.answers) throw StubError(400, "Answered", "You have already answered this quiz.")
        val pick = body["picks"]?.jsonArray?.singleOrNull()?.let { (it as JsonPrimitive).longOrNull?.toInt() }
        if (pick == null || pick !in quiz["options"]!!.jsonArray.indices) throw StubError(400, "No such option", "Pick one of the quiz's options.")
        m.answers[me] = pick
        return buildJsonObject {
            put("message", messageJson(m, me))
            if (daily(m)) put("streak", buildJsonObject { put("count", streaks(chat, me).first) })
        }
    }

    /** The quiz leaderboard of [chatId] for the quizzes sent in the [period] (week, month or all). */
    @Synchronized
    fun quizBoard(token: String?, chatId: String, period: String?): JsonObject {
        val me = userId(token)
        val chat = chatOf(chatId, me)
        val since = when (period ?: "week") {
            "week" -> clock() - 7 * DAY_MS
            "month" -> clock() - 30 * DAY_MS
            "all" -> Long.MIN_VALUE
            else -> throw StubError(400, "No such period", "Pick this week, this month or all time.")
        }
        val quizzes = messages.filter { it.chatId == chat.id && it.quiz != null && !it.deleted && it.sentAt >= since }
        fun row(id: String, rank: Int?): JsonObject {
            val (streak, best) = streaks(chat, id)
            return buildJsonObject {
                put("userId", id)
                put("name", people[id] ?: id)
                rank?.let { put("rank", it) }
                put("correct", quizzes.count { right(it, id) })
                put("answers", quizzes.count { id in it.answers })
                put("streak", streak)
                put("bestStreak", best)
                put("isMe", id == me)
            }
        }
        val ranked = quizzes.flatMap { it.answers.keys }.distinct()
            .sortedWith(compareByDescending<String> { id -> quizzes.count { right(it, id) } }.thenBy { people[it].orEmpty() })
        val rows = ranked.mapIndexed { i, id -> row(id, i + 1) }
        return buildJsonObject {
            put("participants", JsonArray(rows.take(20)))
            put("totalParticipants", rows.size)
            put("myRank", rows.firstOrNull { it["userId"] == JsonPrimitive(me) } ?: row(me, null))
        }
    }

    /** Whether [id] picked the right option of the quiz [m], once its answer is out. */
    private fun right(m: Message, id: String): Boolean =
        clock() >= m.answerAt && m.answers[id] != null && m.answers[id] == (m.quiz?.get("right") as? JsonPrimitive)?.content?.toInt()

    private fun daily(m: Message): Boolean = (m.quiz?.get("daily") as? JsonPrimitive)?.booleanOrNull == true

    private fun day(m: Message): java.time.LocalDate = day(m.sentAt)

    private fun day(at: Long): java.time.LocalDate = java.time.Instant.ofEpochMilli(at).atZone(java.time.ZoneId.systemDefault()).toLocalDate()

    /** The days in a row, up to today or yesterday, that [id] answered [chat]'s daily quiz; and the most days in a row. */
    private fun streaks(chat: Chat, id: String): Pair<Int, Int> {
        val days = messages.filter { it.chatId == chat.id && daily(it) && id in it.answers }.map { day(it) }.toSortedSet()
        var best = 0
        var run = 0
        var last: java.time.LocalDate? = null
        days.forEach { d ->
            run = if (last?.plusDays(1) == d) run + 1 else 1
            best = maxOf(best, run)
            last = d
        }
        val today = day(clock())
        return (if (last == today || last == today.minusDays(1)) run else 0) to best
    }

    private fun quizJson(m: Message, quiz: JsonObject, me: String): JsonObject = buildJsonObject {
        val options = quiz["options"]!!.jsonArray
        val out = clock() >= m.answerAt
        put("options", buildJsonArray { options.forEach { add(buildJsonObject { put("label", it) }) } })
        m.answers[me]?.let { put("answered", buildJsonArray { add(JsonPrimitive(it)) }) }
        put("answerTime", java.time.Instant.ofEpochMilli(m.answerAt).toString())
        put("answerCount", m.answers.size)
        if (daily(m)) {
            val sameDay = messages.filter { it.chatId == m.chatId && daily(it) && day(it) == day(m) }
            put("periodKey", day(m).toString())
            put("number", sameDay.indexOf(m) + 1)
            put("totalInPeriod", sameDay.size)
        }
        // The right option, each option's share and the explanation show once the answer is out; it takes no more answers.
        if (out) {
            put("ended", true)
            quiz["right"]?.let { put("userAnswer", it) }
            put("distribution", buildJsonArray { options.indices.forEach { i -> add(JsonPrimitive(m.answers.values.count { it == i })) } })
            put("correctCount", m.answers.keys.count { right(m, it) })
            quiz["explanation"]?.let { put("explanationText", it) }
        }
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

    /** Whom the user may start a chat with (see the endpoint list at the top). */
    @Synchronized
    fun contacts(token: String?, query: String?): JsonObject {
        val me = userId(token)
        val q = query?.trim()?.lowercase()
        if (q != null && q.length < 2) throw StubError(400, "Too short", "Type at least two letters.")
        val found = people.keys.filter { it != me && types[it] != "guest" }.filter { id ->
            if (q == null) types[id] == "teacher" || types[id] == "staff"
            else people[id].orEmpty().lowercase().split(" ").any { it.startsWith(q) } || people[id].orEmpty().lowercase().startsWith(q)
        }
        return buildJsonObject {
            put("contacts", buildJsonArray {
                found.forEach { id ->
                    val kind = types[id] ?: "student"
                    add(buildJsonObject {
                        put("id", id)
                        put("name", people[id] ?: id)
                        put("kind", kind)
                        put("role", if (kind == "staff") "Institute office" else kind.replaceFirstChar { it.uppercase() })
                        put("isSpecial", kind == "staff")
                    })
                }
            })
            put("guests", buildJsonArray {
                people.keys.filter { types[it] == "guest" }.forEach { id ->
                    add(buildJsonObject {
                        put("id", id)
                        put("name", people[id] ?: id)
                        put("role", "guest")
                        put("status", statuses[id].orEmpty())
                    })
                }
            })
            put("settings", buildJsonObject { put("guestsAllowed", true) })
        }
    }

    /** 20 members of the group from [offset] on: the owner first, then by name. */
    @Synchronized
    fun members(token: String?, chatId: String, offset: Int?): JsonObject {
        val me = userId(token)
        val chat = group(chatId, me)
        val sorted = chat.members.sortedWith(compareBy({ it != chat.owner }, { people[it].orEmpty() }))
        val from = (offset ?: 0).coerceIn(0, sorted.size)
        val page = sorted.drop(from).take(20)
        return buildJsonObject {
            put("title", chat.title ?: "Group")
            put("count", sorted.size)
            put("members", buildJsonArray {
                page.forEach { id ->
                    add(buildJsonObject {
                        put("id", id)
                        put("name", people[id] ?: id)
                        put("role", if (id == chat.owner) "owner" else "member")
                        put("type", types[id] ?: "student")
                    })
                }
            })
            put("hasMore", from + page.size < sorted.size)
        }
    }

    /** Sets the group's picture to {data} (Base64), or removes it without data. */
    @Synchronized
    fun picture(token: String?, chatId: String, body: JsonObject, base: String): JsonObject {
        val me = userId(token)
        val chat = group(chatId, me)
        val data = body.str("data")
        if (data == null) {
            chat.picture?.let { files -= it }
            chat.picture = null
            return summary(chat, me)
        }
        val bytes = runCatching { java.util.Base64.getDecoder().decode(data) }.getOrNull()
        if (bytes == null || bytes.isEmpty()) throw StubError(400, "Empty picture", "This picture is empty.")
        val id = nextId++
        files[id] = StoredFile("picture.jpg", "image/jpeg", bytes)
        chat.picture?.let { files -= it }
        chat.picture = id
        fileBase = base
        return summary(chat, me)
    }

    /** The group's owner sets its theme for everyone, or clears it without {theme}. */
    @Synchronized
    fun theme(token: String?, chatId: String, body: JsonObject): JsonObject {
        val me = userId(token)
        val chat = group(chatId, me)
        if (chat.owner != me) throw StubError(403, "Not allowed", "Only the group's owner sets its theme.")
        chat.theme = body.str("theme")
        return summary(chat, me)
    }

    /** The user leaves the group; it drops from the user's list. */
    @Synchronized
    fun leave(token: String?, chatId: String): JsonObject {
        val me = userId(token)
        group(chatId, me).members -= me
        return JsonObject(emptyMap())
    }

    private fun group(chatId: String, me: String): Chat =
        chatOf(chatId, me).takeIf { it.group } ?: throw StubError(400, "Not a group", "Only a group has members.")

    private fun flag(chatId: String, member: String, key: String): Boolean = flags[chatId]?.get(member)?.get(key) == true

    /** A deleted chat stays out of the list until a message newer than the clear comes. */
    private fun hidden(chat: Chat, me: String): Boolean =
        flag(chat.id, me, "deleted") &&
            (messages.lastOrNull { it.chatId == chat.id }?.id ?: 0L) <= (clearedUpTo[chat.id]?.get(me) ?: 0L)

    /** The list's line for [m]: its text, or what it holds when it has none. */
    private fun previewLine(m: Message): String = when {
        m.deleted -> "This message was deleted"
        m.body.isNotBlank() || m.file == null -> m.body
        else -> when (m.kind) {
            "image" -> "📷 Photo"
            "video" -> "🎬 Video"
            "voice" -> "🎤 Voice message"
            "audio" -> "🎵 ${m.file?.let { files[it]?.name }.orEmpty()}"
            else -> "📄 ${m.file?.let { files[it]?.name }.orEmpty()}"
        }
    }

    private fun summary(chat: Chat, me: String): JsonObject {
        val cleared = clearedUpTo[chat.id]?.get(me) ?: 0L
        val all = messages.filter { it.chatId == chat.id && it.id > cleared }
        val last = all.lastOrNull()
        val mark = readUpTo[chat.id]?.get(me) ?: 0L
        return buildJsonObject {
            put("id", chat.id)
            put("title", chat.title ?: chat.members.firstOrNull { it != me }?.let { people[it] } ?: "Chat")
            put("isGroup", chat.group)
            chat.picture?.let { put("avatarUrl", "$fileBase/api/chats/files/$it") }
            if (last != null) {
                put("lastMessage", previewLine(last))
                put("lastMessageId", last.id)
                put("lastAt", last.sentAt)
            }
            put("unreadCount", all.count { it.id > mark && it.senderId != me })
            put("muted", flag(chat.id, me, "muted"))
            put("archived", flag(chat.id, me, "archived"))
            put("pinned", flag(chat.id, me, "pinned"))
            put("blocked", flag(chat.id, me, "blocked"))
            if (!chat.group) chat.members.firstOrNull { it != me }?.let { put("peerUserId", it) }
            if (chat.group) put("role", if (me == chat.owner) "owner" else "member")
            chat.theme?.let { put("themeName", it) }
        }
    }

    /** A message as [me] sees it; a view-once message's file only in the answer that [open]s it. */
    private fun messageJson(m: Message, me: String, open: Boolean = false): JsonObject = buildJsonObject {
        put("id", m.id)
        put("deleted", m.deleted)
        m.edited?.let { put("edited", it) }
        put("starred", me in m.starredBy)
        put("reactions", buildJsonArray {
            m.reactions.forEach { (user, emoji) -> add(buildJsonObject { put("userId", user); put("emoji", emoji) }) }
        })
        put("chatId", m.chatId)
        put("type", if (m.pollOptions != null) "poll" else m.kind)
        m.file?.let { files[it] }?.takeIf { !m.deleted && (!m.viewOnce || open) }?.let { f ->
            put("media", buildJsonObject {
                put("url", "$fileBase/api/chats/files/${m.file}")
                put("name", f.name)
                put("mime", f.mime)
                put("size", f.bytes.size)
            })
        }
        if (m.viewOnce) {
            put("viewOnce", true)
            put("opened", if (m.senderId == me) m.openedBy.isNotEmpty() else me in m.openedBy)
            if (m.senderId == me) put("openCount", m.openedBy.size)
            put("remaining", maxOf(0L, m.sentAt + VIEW_ONCE_MS - clock()))
        }
        put("body", m.body)
        m.card?.takeIf { !m.deleted }?.let { put("card", it) }
        m.event?.takeIf { !m.deleted }?.let { event ->
            put("event", buildJsonObject {
                event.forEach { (key, value) -> put(key, value) }
                put("counts", buildJsonArray { (0..2).forEach { i -> add(JsonPrimitive(m.votes.values.count { i in it })) } })
                put("mine", buildJsonArray { m.votes[me].orEmpty().forEach { add(JsonPrimitive(it)) } })
                put("cancelled", m.cancelled)
            })
        }
        put("forwarded", m.forwarded)
        m.quiz?.takeIf { !m.deleted }?.let { put("quiz", quizJson(m, it, me)) }
        m.pollOptions?.takeIf { !m.deleted }?.let { options ->
            put("poll", buildJsonObject {
                put("options", buildJsonArray { options.forEach { add(JsonPrimitive(it)) } })
                put("votes", buildJsonArray { options.indices.forEach { i -> add(JsonPrimitive(m.votes.values.count { i in it })) } })
                put("multiple", m.pollMultiple)
                put("mine", buildJsonArray { m.votes[me].orEmpty().forEach { add(JsonPrimitive(it)) } })
            })
        }
        put("senderId", m.senderId)
        put("senderName", people[m.senderId] ?: "")
        put("sentAt", m.sentAt)
        m.clientId?.let { put("clientId", it) }
        if (m.mentions.isNotEmpty() && !m.deleted) put("mentions", buildJsonArray {
            m.mentions.forEach { (id, name) -> add(buildJsonObject { put("userId", id); put("name", name) }) }
        })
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
        private const val VIEW_ONCE_MS = 14L * 24 * 60 * 60 * 1000
        private const val DAY_MS = 24L * 60 * 60 * 1000

        /** stubs/chat.json: from the stub.chatSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.chatSeed")?.let(::File)
                ?: File(BackendStub.seedFile().parentFile, "chat.json")

        fun load(data: StubData, clock: () -> Long = System::currentTimeMillis): ChatStubStore =
            ChatStubStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data, clock)
    }
}

/** The chat endpoints, added to the stand-in's routing by BackendStub. */
fun Route.chatRoutes(data: StubData, clock: () -> Long = System::currentTimeMillis) {
    val store = ChatStubStore.load(data, clock)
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
    post("/api/chats/{id}/messages/{mid}/answer") {
        call.chatAnswer(data) { token, body ->
            val mid = call.parameters["mid"]!!.toLongOrNull() ?: throw StubError(404, "Message not found", "No such message.")
            store.answer(token, call.parameters["id"]!!, mid, body)
        }
    }
    get("/api/chats/{id}/quiz-board") {
        val period = call.request.queryParameters["period"]
        call.chatAnswer(data) { token, _ -> store.quizBoard(token, call.parameters["id"]!!, period) }
    }
    post("/api/chats/{id}/messages/{mid}/{action}") {
        call.chatAnswer(data) { token, body ->
            val mid = call.parameters["mid"]!!.toLongOrNull() ?: throw StubError(404, "Message not found", "No such message.")
            store.change(token, call.parameters["id"]!!, mid, call.parameters["action"]!!, body)
        }
    }
    post("/api/chats/{id}/files") {
        val base = "http://${call.request.local.serverHost}:${call.request.local.serverPort}"
        call.chatAnswer(data) { token, body -> store.sendFile(token, call.parameters["id"]!!, body, base) }
    }
    get("/api/chats/files/{fid}") {
        val file = call.parameters["fid"]?.toLongOrNull()?.let { store.file(it) }
        if (file == null) call.respondText("", ContentType.Text.Plain, HttpStatusCode.NotFound)
        else call.respondMedia(file.second, ContentType.parse(file.first))
    }
    post("/api/chats/{id}/forward") { call.chatAnswer(data) { token, body -> store.forward(token, call.parameters["id"]!!, body) } }
    get("/api/chats/{id}/messages/{mid}/info") {
        call.chatAnswer(data) { token, _ -> store.info(token, call.parameters["id"]!!, call.parameters["mid"]!!.toLong()) }
    }
    get("/api/chats/{id}/search") {
        val params = call.request.queryParameters
        call.chatAnswer(data) { token, _ -> store.search(token, call.parameters["id"]!!, params["q"], params["before"]?.toLongOrNull()) }
    }
    get("/api/chats/starred") {
        val params = call.request.queryParameters
        call.chatAnswer(data) { token, _ -> store.starred(token, params["q"], params["before"]?.toLongOrNull()) }
    }
    get("/api/chats/contacts") {
        val q = call.request.queryParameters["q"]
        call.chatAnswer(data) { token, _ -> store.contacts(token, q) }
    }
    get("/api/chats/{id}/members") {
        val offset = call.request.queryParameters["offset"]?.toIntOrNull()
        call.chatAnswer(data) { token, _ -> store.members(token, call.parameters["id"]!!, offset) }
    }
    post("/api/chats/{id}/picture") {
        val base = "http://${call.request.local.serverHost}:${call.request.local.serverPort}"
        call.chatAnswer(data) { token, body -> store.picture(token, call.parameters["id"]!!, body, base) }
    }
    post("/api/chats/{id}/theme") { call.chatAnswer(data) { token, body -> store.theme(token, call.parameters["id"]!!, body) } }
    post("/api/chats/{id}/leave") { call.chatAnswer(data) { token, _ -> store.leave(token, call.parameters["id"]!!) } }
    get("/api/chats/{id}/scheduled") { call.chatAnswer(data) { token, _ -> store.scheduledList(token, call.parameters["id"]!!) } }
    post("/api/chats/{id}/scheduled") { call.chatAnswer(data) { token, body -> store.schedule(token, call.parameters["id"]!!, body) } }
    post("/api/chats/scheduled/{sid}/{action}") {
        call.chatAnswer(data) { token, body ->
            val sid = call.parameters["sid"]!!.toLongOrNull() ?: throw StubError(404, "Not found", "No such scheduled message.")
            store.changeScheduled(token, sid, call.parameters["action"]!!, body)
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
