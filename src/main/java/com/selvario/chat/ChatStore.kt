package com.selvario.chat

import com.selvario.models.ErrorDataResponse
import com.selvario.session.UserSession
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.extension
import io.github.vinceglb.filekit.readBytes
import kotlinx.serialization.json.Json
import storage.FileStorage
import java.io.File
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** One thread as the screen shows it: entries oldest first. */
data class ChatThreadState(
    val entries: List<ChatEntry> = emptyList(),
    val loaded: Boolean = false,
    val canLoadOlder: Boolean = false,
    val loadingOlder: Boolean = false,
    val error: String? = null,
    val pinned: ChatMessage? = null,
)

/** Whether the chat list has loaded once. */
data class ChatListState(val isLoaded: Boolean = false)

/**
 * The chat list and the open threads, kept in memory and filled from the institute's server
 * through the app's client. Sends are shown at once as SENDING and turn SENT or FAILED.
 */
class ChatStore(
    private val client: HttpClient,
    private val session: UserSession,
    private val basePath: String = "api/chats",
) : ChatClient {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val chats = MutableStateFlow<List<ChatSummary>>(emptyList())
    private val threads = ConcurrentHashMap<String, MutableStateFlow<ChatThreadState>>()
    private var activeChatId: String? = null

    fun chatsFlow(): StateFlow<List<ChatSummary>> = chats.asStateFlow()

    // The home screen's reload (ConditionalChatStoreUpdate): the list loads once, then syncs each time home starts again.
    private val listState = MutableStateFlow(ChatListState())
    fun stateFlow(): StateFlow<ChatListState> = listState.asStateFlow()
    suspend fun update(): String? = refresh()
    suspend fun sync(): String? = refresh()

    /** The chat (by id) under the name the office banner reads. */
    fun findChat(chatId: String): ChatSummary? = chats.value.firstOrNull { it.id == chatId }

    @Volatile private var inForeground = true
    @Volatile private var forbiddenFor: String? = null
    private val arrivals = MutableSharedFlow<ChatNotification>(extraBufferCapacity = 16)
    private val changes = MutableSharedFlow<String>(extraBufferCapacity = 16)
    /** The id of each chat whose newest message a load of the list found changed (a scheduled message going out among them). */
    val changedChats: Flow<String> = changes

    /**
     * Messages from others that a load of the list found in a chat not muted (a chat new to the
     * list counts from nothing).
     * The stand-in has no push, so while this is collected the list is loaded again every few
     * seconds, as long as the app is in the foreground.
     */
    val notificationsFlow: Flow<ChatNotification> = channelFlow {
        launch { arrivals.collect { send(it) } }
        while (true) {
            delay(POLL_MS)
            // Only once signed in, and not for a user whom this list is forbidden (the office list of a non-office user).
            if (inForeground && myId().let { it != null && it != forbiddenFor }) refresh()
        }
    }

    fun setAppInForeground(foreground: Boolean) {
        inForeground = foreground
    }

    /** True while the app is in the background, where no in-app banner is shown. */
    fun isMuted(): Boolean = !inForeground

    private val guestList = MutableStateFlow<List<ChatGuest>>(emptyList())
    private val chatSettings = MutableStateFlow<ChatSettings?>(null)
    /** The special guests and the chat settings, as the last contact search gave them. */
    val guests: StateFlow<List<ChatGuest>> = guestList.asStateFlow()
    val settings: StateFlow<ChatSettings?> = chatSettings.asStateFlow()

    /** The signed-in user, whose messages are drawn as mine. */
    override fun myId(): String? = session.read(UserSession.KEY_USER_ID)

    override fun currentChatId(): String? = activeChatId

    /** The thread on screen, or null when none is open. */
    override fun setActive(chatId: String?) {
        activeChatId = chatId
    }

    override fun thread(chatId: String): StateFlow<ChatThreadState> = threadState(chatId).asStateFlow()

    /** Loads the chat list; null when it loaded, else the error to show. */
    suspend fun refresh(): String? {
        val response = call { client.get(basePath) } ?: return NO_CONNECTION
        if (response.status == HttpStatusCode.Forbidden) forbiddenFor = myId()
        if (!response.status.isSuccess()) return errorText(response)
        val fresh = response.body<ChatListResponse>().chats
        val before = chats.value.associateBy { it.id }
        chats.value = fresh
        // A chat's unread count grows only by others' messages, so the user's own sends stay quiet.
        if (listState.value.isLoaded) fresh.forEach { chat ->
            val old = before[chat.id]
            if (!chat.muted && chat.lastMessageId > (old?.lastMessageId ?: 0L) && chat.unreadCount > (old?.unreadCount ?: 0)) {
                arrivals.tryEmit(ChatNotification(chat.id, chat.title, chat.avatarUrl, null, chat.lastMessage.orEmpty(), chat.lastAt))
            }
        }
        fresh.forEach { chat -> if (before[chat.id]?.lastMessageId.let { it != null && it != chat.lastMessageId }) changes.tryEmit(chat.id) }
        listState.value = ChatListState(isLoaded = true)
        return null
    }

    /** Loads the newest page of [chatId], keeping messages still on their way out. */
    override suspend fun loadLatest(chatId: String): String? {
        val state = threadState(chatId)
        val response = call {
            client.get("$basePath/$chatId/messages") { parameter("limit", PAGE_SIZE) }
        }
        if (response == null || !response.status.isSuccess()) {
            val error = response?.let { errorText(it) } ?: NO_CONNECTION
            state.update { it.copy(loaded = true, error = error) }
            return error
        }
        val page = response.body<ChatMessagePage>()
        state.update { old ->
            val pending = old.entries.filter { it.status != ChatStatus.SENT }
            val fresh = page.messages.map { sentEntry(it) }
            val freshKeys = fresh.map { it.key }.toSet()
            // Older pages already loaded stay, so a reload does not lose the reader's place.
            val older = old.entries.filter {
                it.status == ChatStatus.SENT && it.message.id < (page.messages.firstOrNull()?.id ?: Long.MAX_VALUE)
            }
            ChatThreadState(
                entries = older + fresh + pending.filter { it.key !in freshKeys },
                loaded = true,
                canLoadOlder = if (older.isEmpty()) page.hasMore else old.canLoadOlder,
                error = null,
                pinned = page.pinned,
            )
        }
        markRead(chatId)
        return null
    }

    /** Loads the page before the oldest loaded message. */
    override suspend fun loadOlder(chatId: String): String? {
        val state = threadState(chatId)
        val current = state.value
        if (!current.canLoadOlder || current.loadingOlder) return null
        val oldest = current.entries.firstOrNull { it.status == ChatStatus.SENT }?.message?.id
            ?: return loadLatest(chatId)
        state.update { it.copy(loadingOlder = true) }
        val response = call {
            client.get("$basePath/$chatId/messages") {
                parameter("before", oldest)
                parameter("limit", PAGE_SIZE)
            }
        }
        if (response == null || !response.status.isSuccess()) {
            val error = response?.let { errorText(it) } ?: NO_CONNECTION
            state.update { it.copy(loadingOlder = false) }
            return error
        }
        val page = response.body<ChatMessagePage>()
        state.update { old ->
            old.copy(
                entries = page.messages.map { sentEntry(it) } + old.entries,
                canLoadOlder = page.hasMore,
                loadingOlder = false,
            )
        }
        return null
    }

    /** Sends [text] to [chatId], quoting [replyTo] when given. */
    override fun sendMessage(chatId: String, text: String, replyTo: ChatMessage?) = sendMessage(chatId, text, replyTo, emptyList())

    /** Sends [text] to [chatId], quoting [replyTo] when given and naming the [mentions] it holds. */
    fun sendMessage(chatId: String, text: String, replyTo: ChatMessage?, mentions: List<ChatMention>) {
        val body = text.trim()
        if (body.isEmpty()) return
        val clientId = UUID.randomUUID().toString()
        val entry = ChatEntry(
            key = clientId,
            status = ChatStatus.SENDING,
            message = ChatMessage(
                chatId = chatId,
                body = body,
                senderId = myId().orEmpty(),
                senderName = session.read(UserSession.KEY_NAME).orEmpty(),
                sentAt = System.currentTimeMillis(),
                replyTo = replyTo?.let { ChatReplyTo(it.id, it.senderId, it.body) },
                mentions = mentions,
                clientId = clientId,
            ),
        )
        threadState(chatId).update { it.copy(entries = it.entries + entry) }
        scope.launch { deliver(chatId, entry) }
    }

    /** Sends a poll of [question] with [options]; null when sent, else the error to show. */
    suspend fun sendPoll(chatId: String, question: String, options: List<String>, multiple: Boolean): String? {
        val response = postJson("$basePath/$chatId/messages", SendMessageBody(question, UUID.randomUUID().toString(), poll = NewPollBody(options, multiple))) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        val sent = response.body<ChatMessage>()
        threadState(chatId).update { it.copy(entries = it.entries + sentEntry(sent)) }
        return null
    }

    /** Sends one picked file as a message of [kind], with [caption]; null when sent, else the error to show. */
    suspend fun sendFile(chatId: String, name: String, mime: String?, kind: String?, bytes: ByteArray, caption: String, viewOnce: Boolean): String? {
        val response = postJson("$basePath/$chatId/files", SendFileBody(name, mime, kind, Base64.getEncoder().encodeToString(bytes), caption, viewOnce, UUID.randomUUID().toString())) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        val sent = response.body<ChatMessage>()
        threadState(chatId).update { it.copy(entries = it.entries + sentEntry(sent)) }
        return null
    }

    /** Forwards [message] into the chat [toChatId]. */
    suspend fun forward(message: ChatMessage, toChatId: String): Result<ChatMessage> {
        val response = postJson("$basePath/$toChatId/forward", ForwardBody(message.chatId, message.id)) ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        val sent = response.body<ChatMessage>()
        threadState(toChatId).update { if (it.loaded) it.copy(entries = it.entries + sentEntry(sent)) else it }
        return Result.success(sent)
    }

    /** Who received and read [messageId]. */
    suspend fun messageInfo(chatId: String, messageId: Long): Result<ChatMessageInfo> {
        val response = call { client.get("$basePath/$chatId/messages/$messageId/info") }
            ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        return Result.success(response.body<ChatMessageInfo>())
    }

    /** The messages of [chatId] holding [query], newest first, older than [before] when given. */
    suspend fun search(chatId: String, query: String, before: Long? = null): Result<ChatSearchPage> {
        val response = call {
            client.get("$basePath/$chatId/search") {
                parameter("q", query)
                before?.let { parameter("before", it) }
            }
        } ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        return Result.success(response.body<ChatSearchPage>())
    }

    /** Whether the message [timestamp] (its id) of [chatId] is among the loaded ones, so the thread can scroll to it. */
    fun isLoadedNear(chatId: String, timestamp: Long): Boolean =
        threadState(chatId).value.entries.any { it.message.id == timestamp }

    /** Sends a failed entry again, under the same key. */
    override fun persistEntry(chatId: String, entry: ChatEntry) {
        if (entry.status != ChatStatus.FAILED) return
        val retry = entry.copy(status = ChatStatus.SENDING)
        replace(chatId, retry)
        scope.launch { deliver(chatId, retry) }
    }

    /** Opens (or finds) the one-to-one chat with the user [userId]. */
    suspend fun startChat(userId: String): Result<ChatSummary> {
        val response = postJson("$basePath/start", StartChatBody(userId)) ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        val chat = response.body<ChatSummary>()
        chats.update { list -> listOf(chat) + list.filter { it.id != chat.id } }
        return Result.success(chat)
    }

    /** The people this user may start a chat with whose names start with [query]; null lists the default ones. */
    suspend fun searchContacts(query: String?): Result<List<ChatContact>> {
        val response = call { client.get("$basePath/contacts") { query?.let { parameter("q", it) } } }
            ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        val page = response.body<ChatContactPage>()
        guestList.value = page.guests
        chatSettings.value = page.settings
        return Result.success(page.contacts)
    }

    /** Opens the one-to-one chat with a contact or guest, under the name the new-chat sheet calls. */
    suspend fun openChat(userId: String): Result<ChatSummary> = startChat(userId)

    /** Mutes or unmutes [chatId]; null when done, else the error to show. */
    suspend fun setMuted(chatId: String, muted: Boolean): String? = setFlags(chatId, ChatFlagsBody(muted = muted))

    /** Mutes [chat] until it is unmuted, with no end time. */
    suspend fun setMuteForever(chat: ChatSummary, forever: Boolean): String? =
        setFlags(chat.id, ChatFlagsBody(muted = forever, mutedForever = forever))

    suspend fun setArchived(chat: ChatSummary, archived: Boolean): String? =
        setFlags(chat.id, ChatFlagsBody(archived = archived))

    suspend fun setPinned(chatId: String, pinned: Boolean): String? = setFlags(chatId, ChatFlagsBody(pinned = pinned))

    /** Blocks or unblocks [userId], the other member of [chatId]. */
    suspend fun setBlocked(chatId: String, userId: String, blocked: Boolean): String? =
        setFlags(chatId, ChatFlagsBody(blocked = blocked, userId = userId))

    /** Clears the messages of [chatId] for this user; [delete] also drops the chat from the list. */
    suspend fun clearChat(chatId: String, delete: Boolean): String? {
        val response = postJson("$basePath/$chatId/clear", ClearChatBody(delete)) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        threadState(chatId).value = ChatThreadState(loaded = true)
        if (delete) chats.update { list -> list.filter { it.id != chatId } } else refresh()
        return null
    }

    /** One page of the members of the group [chatId], from the [offset]-th member on. */
    suspend fun loadMembers(chatId: String, offset: Int): Result<ChatMemberPage> {
        val response = call { client.get("$basePath/$chatId/members") { parameter("offset", offset) } }
            ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        return Result.success(response.body<ChatMemberPage>())
    }

    /** Sets the group's picture to the image [bytes]; null when done, else the error to show. */
    suspend fun setChatPicture(chatId: String, bytes: ByteArray): String? =
        sendPicture(chatId, Base64.getEncoder().encodeToString(bytes))

    /** Takes the group's picture away; null when done, else the error to show. */
    suspend fun removeChatPicture(chatId: String): String? = sendPicture(chatId, null)

    private suspend fun sendPicture(chatId: String, data: String?): String? {
        val response = postJson("$basePath/$chatId/picture", ChatPictureBody(data)) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        val chat = response.body<ChatSummary>()
        chats.update { list -> list.map { if (it.id == chat.id) chat else it } }
        return null
    }

    /** Leaves the group [chatId], which then drops from the list. */
    suspend fun leaveGroup(chatId: String): String? {
        val response = call { client.post("$basePath/$chatId/leave") } ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        chats.update { list -> list.filter { it.id != chatId } }
        return null
    }

    /** Reports [chatId] (or one message of it) to the admins. */
    suspend fun reportChat(chatId: String, reason: String, note: String, messageId: Long?): String? {
        val response = postJson("$basePath/$chatId/report", ReportChatBody(reason, note, messageId)) ?: return NO_CONNECTION
        return if (response.status.isSuccess()) null else errorText(response)
    }

    /** Edits the text of [entry], one of the user's own messages; a null [text] keeps it. */
    suspend fun saveEntry(chatId: String, entry: ChatEntry, text: String?): String? =
        changeMessage(chatId, entry.message.id, "edit", MessageChangeBody(text = text ?: entry.message.body))

    /** Stars or unstars [entry] for this user. */
    suspend fun setStarred(chatId: String, entry: ChatEntry, starred: Boolean): String? =
        changeMessage(chatId, entry.message.id, "star", MessageChangeBody(starred = starred))

    /** chat id and sending time -> message id, of the starred messages listed so far. */
    private val starredIds = ConcurrentHashMap<Pair<String, Long>, Long>()

    /** One page of the user's starred messages holding [query], newest first, older than [before] when given. */
    suspend fun starred(query: String, before: Long?): Result<List<StarredItem>> {
        val response = call {
            client.get("$basePath/starred") {
                if (query.isNotEmpty()) parameter("q", query)
                before?.let { parameter("before", it) }
            }
        } ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        val items = response.body<StarredPage>().items
        items.forEach { starredIds[it.chatId to it.message.sentAt] = it.message.id }
        return Result.success(items)
    }

    /** Unstars the message of [chatId] sent at [sentAt], as the starred page listed it; null when done, else the error to show. */
    suspend fun unstar(chatId: String, sentAt: Long): String? {
        val messageId = starredIds[chatId to sentAt] ?: return "This message is not starred."
        return changeMessage(chatId, messageId, "star", MessageChangeBody(starred = false))
    }

    /** Sets this user's reaction on [entry]; a null [emoji] takes it away. */
    suspend fun updateReaction(chatId: String, entry: ChatEntry, emoji: String?): String? =
        changeMessage(chatId, entry.message.id, "react", MessageChangeBody(emoji = emoji))

    /** Cancels my event [entry] for everyone in [chatId]; null when done, else the error to show. */
    suspend fun cancelEvent(chatId: String, entry: ChatEntry): String? =
        changeMessage(chatId, entry.message.id, "cancel", MessageChangeBody())

    /** Opens the view-once message [messageId] of another: its url, given once; the bubble shows it opened. */
    suspend fun openViewOnce(chatId: String, messageId: Long): Result<String> {
        val response = postJson("$basePath/$chatId/messages/$messageId/open", MessageChangeBody()) ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        val opened = response.body<ChatMessage>()
        threadState(chatId).update { s -> s.copy(entries = s.entries.map { if (it.message.id == messageId) it.copy(message = opened.copy(media = null)) else it }) }
        return opened.media?.url?.let { Result.success(it) } ?: Result.failure(IllegalStateException("This message can no longer be opened."))
    }

    /** Sends this user's picks of a poll, or answer to an event ([picks] empty takes it back). */
    suspend fun vote(chatId: String, entry: ChatEntry, picks: List<Int>): String? =
        changeMessage(chatId, entry.message.id, "vote", MessageChangeBody(picks = picks))

    /** Answers a quiz message with the option at [index]. */
    suspend fun answerQuestion(chatId: String, entry: ChatEntry, index: Int): Result<ChatStreak?> {
        val response = postJson("$basePath/$chatId/messages/${entry.message.id}/answer", MessageChangeBody(picks = listOf(index))) ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        val answer = response.body<ChatQuizAnswer>()
        replace(chatId, entry.copy(message = answer.message))
        return Result.success(answer.streak)
    }

    /** The quiz leaderboard of [chatId] for a period: week, month or all. */
    suspend fun quizBoard(chatId: String, period: String): Result<ChatQuizBoard> {
        val response = call { client.get("$basePath/$chatId/quiz-board") { parameter("period", period) } }
            ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        return Result.success(response.body<ChatQuizBoard>())
    }

    /** The user's messages of [chatId] set to go out later, soonest first; empty when they could not be loaded. */
    suspend fun listScheduled(chatId: String): List<ChatScheduled> {
        val response = call { client.get("$basePath/$chatId/scheduled") } ?: return emptyList()
        return if (response.status.isSuccess()) response.body<ScheduledPage>().items else emptyList()
    }

    /** Sets [text] to go to [chatId] at [sendAt] (an ISO instant), quoting the message [replyTo]; null when set, else the error. */
    suspend fun scheduleMessage(chatId: String, text: String, sendAt: String, replyTo: Long?): String? {
        val response = postJson("$basePath/$chatId/scheduled", ScheduleBody(text, sendAt, replyTo)) ?: return NO_CONNECTION
        return if (response.status.isSuccess()) null else errorText(response)
    }

    /** Changes the text or the time (an ISO instant) of the scheduled message [id]; a null keeps it. */
    suspend fun editScheduled(id: Long, text: String?, sendAt: String?): String? =
        changeScheduled(id, "edit", ScheduleBody(text, sendAt))

    /** Sends the scheduled message [id] now; it joins its thread. */
    suspend fun sendScheduledNow(id: Long): String? = changeScheduled(id, "send", ScheduleBody())

    suspend fun deleteScheduled(id: Long): String? = changeScheduled(id, "delete", ScheduleBody())

    private suspend fun changeScheduled(id: Long, action: String, body: ScheduleBody): String? {
        val response = postJson("$basePath/scheduled/$id/$action", body) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        if (action == "send") {
            val sent = response.body<ChatMessage>()
            threadState(sent.chatId).update { if (it.loaded) it.copy(entries = it.entries + sentEntry(sent)) else it }
        }
        return null
    }

    /** Deletes a message for everyone (only the sender's own), or else only for this user. */
    suspend fun deleteMessage(chatId: String, messageId: Long, forEveryone: Boolean = true): String? =
        changeMessage(chatId, messageId, "delete", MessageChangeBody(forEveryone = forEveryone))

    /** Pins [messageId] at the top of [chatId]; null unpins. */
    suspend fun pinMessage(chatId: String, messageId: Long?): String? {
        val response = postJson("$basePath/$chatId/pin", PinMessageBody(messageId)) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        val pinned = messageId?.let { id -> threadState(chatId).value.entries.firstOrNull { it.message.id == id }?.message }
        threadState(chatId).update { it.copy(pinned = pinned) }
        return null
    }

    /** Sends one change of a message and puts the answer in its place (or drops it when deleted for me). */
    private suspend fun changeMessage(chatId: String, messageId: Long, action: String, body: MessageChangeBody): String? {
        val response = postJson("$basePath/$chatId/messages/$messageId/$action", body) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        if (action == "delete" && body.forEveryone == false) {
            threadState(chatId).update { s -> s.copy(entries = s.entries.filter { it.message.id != messageId }) }
            return null
        }
        val changed = response.body<ChatMessage>()
        threadState(chatId).update { s ->
            s.copy(entries = s.entries.map { if (it.message.id == messageId) it.copy(message = changed) else it })
        }
        return null
    }

    private suspend fun setFlags(chatId: String, flags: ChatFlagsBody): String? {
        val response = postJson("$basePath/$chatId/settings", flags) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        val chat = response.body<ChatSummary>()
        chats.update { list -> list.map { if (it.id == chat.id) chat else it }.sortedWith(listOrder) }
        return null
    }

    /** The list's order, as the server gives it: pinned chats first, then the newest activity. */
    private val listOrder = compareByDescending<ChatSummary> { it.isPinned }.thenByDescending { it.lastAt }

    private suspend fun deliver(chatId: String, entry: ChatEntry) {
        val response = postJson("$basePath/$chatId/messages", SendMessageBody(entry.message.body, entry.key, entry.message.replyTo?.id, mentions = entry.message.mentions))
        if (response == null || !response.status.isSuccess()) {
            replace(chatId, entry.copy(status = ChatStatus.FAILED))
            return
        }
        val sent = response.body<ChatMessage>()
        // The list first, so whoever sees the entry turn SENT finds the list already showing it.
        chats.update { list ->
            list.map {
                if (it.id == chatId) it.copy(lastMessage = sent.body, lastMessageId = sent.id, lastAt = sent.sentAt) else it
            }.sortedWith(listOrder)
        }
        replace(chatId, ChatEntry(entry.key, ChatStatus.SENT, sent))
    }

    /** Moves the read mark to the newest message and clears the chat's unread count. */
    suspend fun markRead(chatId: String) {
        val response = call { client.post("$basePath/$chatId/read") } ?: return
        if (response.status.isSuccess()) {
            chats.update { list -> list.map { if (it.id == chatId) it.copy(unreadCount = 0, markedUnread = false) else it } }
        }
    }

    private fun replace(chatId: String, entry: ChatEntry) {
        threadState(chatId).update { state ->
            state.copy(entries = state.entries.map { if (it.key == entry.key) entry else it })
        }
    }

    private fun threadState(chatId: String): MutableStateFlow<ChatThreadState> =
        threads.getOrPut(chatId) { MutableStateFlow(ChatThreadState()) }

    private fun sentEntry(message: ChatMessage) =
        ChatEntry(message.clientId ?: "m-${message.id}", ChatStatus.SENT, message)

    private suspend fun call(block: suspend () -> HttpResponse): HttpResponse? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /** Posts [body] as JSON to [path]; null when the server could not be reached. */
    private suspend inline fun <reified T> postJson(path: String, body: T): HttpResponse? = call {
        client.post(path) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    private suspend fun errorText(response: HttpResponse): String =
        runCatching { response.body<ErrorDataResponse>() }.getOrNull()?.message
            ?: response.status.description

    private val themePicks by lazy {
        MutableStateFlow(FileStorage.getString(THEME_PREFS_KEY)?.let { runCatching { Json.decodeFromString<ThemePrefs>(it) }.getOrNull() } ?: ThemePrefs())
    }
    /** The theme picks kept on this device: the one for all chats and those of single chats. */
    val themePrefs: StateFlow<ThemePrefs> get() = themePicks.asStateFlow()

    /** The pick a chat is drawn with: its own, else the theme its group was given, else the one for all chats. */
    fun themePickFor(chatId: String?, chatTheme: String?): ThemePick {
        val prefs = themePicks.value
        return chatId?.let { prefs.byChat[it] } ?: ThemePick.fromKey(chatTheme) ?: prefs.current ?: ThemePick()
    }

    /** Where the theme page starts when nothing is saved: the group's theme, else the default theme. */
    fun defaultPick(chatId: String?, kind: String?): ThemePick =
        ThemePick.fromKey(chats.value.firstOrNull { it.id == chatId }?.themeName) ?: ThemePick()

    /**
     * Keeps [pick] for [chatId] (null: all chats) on this device; a null pick resets it. With
     * [forGroup] the pick is first set as the group's theme on the server. Null when saved, else
     * the error.
     */
    suspend fun saveTheme(chatId: String?, pick: ThemePick?, forGroup: Boolean): String? {
        if (forGroup && chatId != null) setThemeName(chatId, pick?.key())?.let { return it }
        themePicks.update { prefs ->
            when {
                chatId == null -> prefs.copy(current = pick)
                pick == null -> prefs.copy(byChat = prefs.byChat - chatId)
                else -> prefs.copy(byChat = prefs.byChat + (chatId to pick))
            }
        }
        FileStorage.putString(THEME_PREFS_KEY, Json.encodeToString(themePicks.value))
        return null
    }

    /** Sets the theme every member of the group [chatId] sees; null clears it. Null when done, else the error. */
    suspend fun setThemeName(chatId: String, name: String?): String? {
        val response = postJson("$basePath/$chatId/theme", ThemeNameBody(name)) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        val chat = response.body<ChatSummary>()
        chats.update { list -> list.map { if (it.id == chat.id) chat else it } }
        return null
    }

    /**
     * Saves [pick] as [chat]'s theme (for the whole group where the user owns it); the theme id
     * it now has, or "" when reset or not saved.
     */
    suspend fun setChatTheme(chat: ChatSummary, pick: ThemePick?): String =
        if (saveTheme(chat.id, pick, chat.role == "owner") == null) pick?.themeId.orEmpty() else ""

    /** Deletes the wallpaper photos that no saved pick uses; the names of those left. */
    fun cleanupUnusedThemes(): Set<String> {
        discardUnusedWallpapers(wallpaperDir().list()?.toSet().orEmpty())
        return wallpaperDir().list()?.toSet().orEmpty()
    }

    /** The file a saved wallpaper photo is read from, or null when it is gone. */
    fun wallpaperPath(name: String): String? = File(wallpaperDir(), name).takeIf { it.isFile }?.path

    /** Copies a picked photo into the app's wallpapers; its name, or null when it could not be read. */
    suspend fun saveWallpaper(file: PlatformFile): String? = runCatching {
        val name = "${UUID.randomUUID()}.${file.extension.ifBlank { "jpg" }}"
        File(wallpaperDir().apply { mkdirs() }, name).writeBytes(file.readBytes())
        name
    }.getOrNull()

    /** Deletes the photos of [names] that no saved pick uses. */
    fun discardUnusedWallpapers(names: Set<String>) {
        val prefs = themePicks.value
        val used = (listOfNotNull(prefs.current) + prefs.byChat.values).mapNotNull { it.wallpaperPath }.toSet()
        (names - used).forEach { File(wallpaperDir(), it).delete() }
    }

    private fun wallpaperDir() = File(System.getProperty("user.home"), ".SelvaRio/wallpapers")

    /** A message recorded as sent to the chat [chatId], with the [label] and [detail] that name it. */
    data class SentMessageEvent(val chatId: String, val label: String, val detail: String, val message: ChatMessage)

    companion object {
        /** One line that stands for a message in sheets and lists: its text, or what it holds. */
        fun preview(message: ChatMessage): String = when {
            message.deleted -> "This message was deleted"
            message.body.isNotBlank() -> message.body
            message.poll != null -> "📊 Poll"
            message.media != null -> when (message.type) {
                "image" -> "📷 Photo"
                "video" -> "🎬 Video"
                "voice" -> "🎤 Voice message"
                "audio" -> "🎵 ${message.media.fileName}"
                else -> "📄 ${message.media.fileName}"
            }
            else -> ""
        }

        const val PAGE_SIZE = 30
        private const val THEME_PREFS_KEY = "chat_theme_prefs"
        private const val POLL_MS = 5_000L
        private const val NO_CONNECTION = "Could not reach the server. Check your connection."
    }
}
