package com.selvario.chat.office

import com.selvario.chat.ChatClient
import com.selvario.chat.ChatContact
import com.selvario.chat.ChatNotification
import com.selvario.chat.PendingRequest
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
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
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable

/** A chat new to the office inbox, as the in-app banner shows it. */
data class OfficeNotification(val chatId: String, val title: String, val text: String)

/** The office chat (by id) that a tapped banner asks to open. */
object OfficeNav : PendingRequest<String>()

/** The signed-in member of the office team, as the office home reports them. */
@Serializable
data class OfficeMe(
    val id: String,
    val name: String,
    val admin: Boolean = false,
    val agent: Boolean = false,
    val agentName: String? = null,
    val canAutoAssign: Boolean = false,
    val away: Boolean = false,
    val paused: Boolean = false,
    /** This user's office-chat notifications are quiet, until [quietUntil] (ISO instant; null: no end). */
    val quiet: Boolean = false,
    val quietUntil: String? = null,
)

/** One teammate a chat can be handed to. */
@Serializable
data class OfficeTeamMember(
    val id: String,
    val name: String,
    val away: Boolean = false,
)

/** A label put on office chats; the inbox filters by it. */
@Serializable
data class OfficeTag(
    val id: String,
    val name: String,
    val color: String? = null,
    val description: String? = null,
) {
    fun tagId(): String = id
}

/** A note the team keeps on an office chat; the contact does not see it. */
@Serializable
data class OfficeNote(val chatId: String, val text: String)

/** An approved WhatsApp message form; [text] is its wording with the one value to fill. */
@Serializable
data class WaTemplate(val name: String, val title: String = name, val text: String = "")

/** The values filled into a WhatsApp template. */
@Serializable
data class WaValues(val text: String = "")

/** A student a WhatsApp number can be linked to. */
@Serializable
data class WaStudent(val id: String, val name: String, val phone: String? = null) {
    fun a(): String = id
    fun b(): String = name
}

@Serializable
internal data class OfficeTemplates(val templates: List<WaTemplate> = emptyList())

@Serializable
internal data class OfficeLinked(val chatId: String? = null)

/** The office as the signed-in user sees it; [member] false means the inbox is not theirs. */
@Serializable
data class OfficeHome(
    val officeName: String = "Office",
    val member: Boolean = false,
    val notice: String? = null,
    val assignMode: String = "auto",
    val me: OfficeMe? = null,
    val team: List<OfficeTeamMember> = emptyList(),
    val tags: List<OfficeTag> = emptyList(),
    /** The institute lets the team's phones ring outside office hours. */
    val ringOutsideHours: Boolean = false,
)

/** Where a list load is: [userTriggered] when it came from pull-to-refresh. */
data class OfficeSync(
    val active: Boolean = false,
    val userTriggered: Boolean = false,
    val error: String? = null,
)

@Serializable
internal data class OfficeChatPage(
    val chats: List<ChatSummary> = emptyList(),
    val counts: Map<String, Int> = emptyMap(),
    val hasMore: Boolean = false,
)

@Serializable
internal data class OfficeContacts(val contacts: List<ChatContact> = emptyList())

@Serializable
internal data class OfficeFlags(
    val pinned: Boolean? = null,
    val muted: Boolean? = null,
    val markedUnread: Boolean? = null,
)

@Serializable
internal data class OfficeStartBody(val contactId: String)

@Serializable
internal data class OfficeAwayBody(val away: Boolean)

@Serializable
internal data class OfficePausedBody(val paused: Boolean)

@Serializable
internal data class OfficeQuietBody(val quiet: Boolean, val until: String?)

@Serializable
internal data class OfficeTagBody(val tagId: String? = null, val name: String? = null, val description: String? = null)

@Serializable
internal data class OfficeTextBody(val text: String)

@Serializable
internal data class OfficeTemplateBody(val name: String, val values: WaValues)

@Serializable
internal data class OfficeLinkBody(val phone: String? = null, val studentId: String? = null, val partnerId: String? = null)

@Serializable
internal data class OfficeAssignBody(val ownerId: String?)

@Serializable
internal data class OfficeReadBody(val upTo: Long)

/**
 * The office's chat client: the threads of the office inbox (a ChatStore on the office paths), the
 * connection state the inbox shows, the drafts left in threads, and read marks.
 */
class OfficeChatClient(
    private val http: HttpClient,
    private val store: ChatStore,
    private val onChanged: () -> Unit,
) : ChatClient by store {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val connectedFlow = MutableStateFlow(true)
    private val typingFlow = MutableStateFlow<Map<String, Long>>(emptyMap())
    private val draftsFlow = MutableStateFlow<Map<String, String>>(emptyMap())
    private var inboxOpen = false

    /** False after a load could not reach the server, until one does. */
    val connected: StateFlow<Boolean> = connectedFlow.asStateFlow()

    /** Chat id -> when someone last started typing there; the stand-in sends none. */
    val typing: StateFlow<Map<String, Long>> = typingFlow.asStateFlow()

    /** Chat id -> text typed in that thread and not sent. */
    val drafts: StateFlow<Map<String, String>> = draftsFlow.asStateFlow()

    fun isInboxOpen(): Boolean = inboxOpen

    fun setInboxOpen(open: Boolean) {
        inboxOpen = open
    }

    override fun setDraft(chatId: String, text: String) {
        draftsFlow.update { if (text.isBlank()) it - chatId else it + (chatId to text) }
    }

    override fun draft(chatId: String): String = draftsFlow.value[chatId].orEmpty()

    internal fun setConnected(value: Boolean) {
        connectedFlow.value = value
    }

    /** Marks [chatId] read up to [lastMessageId] and reloads the inbox when it went through. */
    fun markRead(chatId: String, lastMessageId: Long) {
        scope.launch {
            val status = try {
                http.post("api/office/chats/$chatId/read") {
                    contentType(ContentType.Application.Json)
                    setBody(OfficeReadBody(lastMessageId))
                }.status
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            connectedFlow.value = status != null
            if (status?.isSuccess() == true) onChanged()
        }
    }

    /** Reloads the newest page of the open thread; false when the server could not be reached. */
    internal suspend fun pollOpenThread(): Boolean {
        val chatId = store.currentChatId() ?: return true
        val error = store.loadLatest(chatId)
        return error == null
    }
}

/**
 * The office inbox: the institute's shared chats that the office team answers. It holds the
 * office home (who the user is in the team), the current page of chats for the chosen folder,
 * tag and search, the unread counts per folder, and the client the threads use.
 */
class OfficeChatStore(private val http: HttpClient, private val session: UserSession) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val loadLock = Mutex()

    private val homeFlow = MutableStateFlow<OfficeHome?>(null)
    private val chatsFlow = MutableStateFlow<List<ChatSummary>>(emptyList())
    private val countsFlow = MutableStateFlow<Map<String, Int>>(emptyMap())
    private val folderFlow = MutableStateFlow(FOLDER_ALL)
    private val tagFlow = MutableStateFlow<String?>(null)
    private val syncFlow = MutableStateFlow(OfficeSync())
    private var query = ""
    private var hasMore = false

    /** The office chats as one chat store: the open thread's messages and their arrivals. */
    val chatStore = ChatStore(http, session, "api/office/chats")
    val client = OfficeChatClient(http, chatStore) { scope.launch { sync() } }

    /** Messages that arrive in the office chats, as the office chat store finds them. */
    val itemsFlow: Flow<ChatNotification> get() = chatStore.notificationsFlow

    private val newChats = MutableSharedFlow<OfficeNotification>(extraBufferCapacity = 16)
    /** Chats that came into the inbox since its last load under the same filter. */
    val officeNotificationsFlow: SharedFlow<OfficeNotification> = newChats.asSharedFlow()
    private var lastFilter: List<Any?>? = null

    val home: StateFlow<OfficeHome?> = homeFlow.asStateFlow()
    val available: StateFlow<Boolean> =
        homeFlow.map { it?.member == true }.stateIn(scope, SharingStarted.Eagerly, false)
    val chats: StateFlow<List<ChatSummary>> = chatsFlow.asStateFlow()
    val counts: StateFlow<Map<String, Int>> = countsFlow.asStateFlow()
    val folder: StateFlow<String> = folderFlow.asStateFlow()
    val tagFilter: StateFlow<String?> = tagFlow.asStateFlow()
    val tags: StateFlow<List<OfficeTag>> =
        homeFlow.map { it?.tags.orEmpty() }.stateIn(scope, SharingStarted.Eagerly, emptyList())
    val sync: StateFlow<OfficeSync> = syncFlow.asStateFlow()

    val userId: String? get() = session.read(UserSession.KEY_USER_ID)
    val officeName: String get() = homeFlow.value?.officeName ?: "Office"

    /** Loads the office home and, for a team member, the first page of chats. */
    suspend fun refresh(userTriggered: Boolean = false) {
        syncFlow.value = OfficeSync(active = true, userTriggered = userTriggered)
        val error = loadHome() ?: if (homeFlow.value?.member == true) loadChats(append = false) else null
        syncFlow.value = OfficeSync(error = error)
    }

    /** Reloads the chats as they are filtered now, quietly; null when it went through. */
    suspend fun sync(): String? {
        if (homeFlow.value?.member != true) return null
        return loadChats(append = false)
    }

    /**
     * Keeps the inbox current while the screen is started: the stand-in has no push, so it asks
     * again every few seconds. [alsoLoad] reloads the chat list too; otherwise only the open thread.
     */
    suspend fun listen(alsoLoad: Boolean) {
        while (true) {
            delay(POLL_MS)
            if (alsoLoad) sync() else client.setConnected(client.pollOpenThread())
        }
    }

    suspend fun reconnect(): String? {
        val error = loadHome() ?: sync()
        return error
    }

    suspend fun loadMore() {
        if (!hasMore || syncFlow.value.active) return
        loadChats(append = true)
    }

    fun setFolder(folder: String) {
        folderFlow.value = folder
        scope.launch { sync() }
    }

    fun setTag(tagId: String?) {
        tagFlow.value = tagId
        scope.launch { sync() }
    }

    /** Filters the list by title or last message; an empty text clears the filter. */
    fun setSearchQuery(text: String) {
        val trimmed = text.trim()
        if (trimmed == query) return
        query = trimmed
        scope.launch { sync() }
    }

    suspend fun searchContacts(text: String): List<ChatContact> {
        val response = call { http.get("api/office/contacts") { parameter("q", text.trim()) } } ?: return emptyList()
        if (!response.status.isSuccess()) return emptyList()
        return response.body<OfficeContacts>().contacts
    }

    /** Opens (or finds) the office chat with [contact]. */
    suspend fun startChat(contact: ChatContact): Result<ChatSummary> {
        val response = postJson("api/office/chats/start", OfficeStartBody(contact.id)) ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        val chat = response.body<ChatSummary>()
        scope.launch { sync() }
        return Result.success(chat)
    }

    suspend fun setPinned(chat: ChatSummary, pinned: Boolean): String? =
        setFlags(chat.id, OfficeFlags(pinned = pinned))

    suspend fun setMuted(chat: ChatSummary, muted: Boolean): String? =
        setFlags(chat.id, OfficeFlags(muted = muted))

    suspend fun markUnread(chat: ChatSummary): String? =
        setFlags(chat.id, OfficeFlags(markedUnread = true))

    /** Marks every chat of the inbox read. */
    suspend fun markAllSeen(): String? {
        val response = call { http.post("api/office/seen") } ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        return sync()
    }

    /** Switches the user between available and away; away members get no new chats. */
    suspend fun toggleAway(): String? {
        val me = homeFlow.value?.me ?: return null
        return postHome("api/office/away", OfficeAwayBody(!me.away))
    }

    /** Stops or resumes new chats being given to the user. */
    suspend fun setAssignmentsPaused(paused: Boolean): String? =
        postHome("api/office/paused", OfficePausedBody(paused))

    /** Makes this user's office-chat notifications quiet until [until] (ISO instant, null: no end), or ringing. */
    suspend fun setQuiet(quiet: Boolean, until: String?): String? =
        postHome("api/office/quiet", OfficeQuietBody(quiet, until))

    /** Quiet ([quiet] true, no end) or ringing again. */
    suspend fun ringPhone(quiet: Boolean): String? = setQuiet(quiet, null)

    /** Puts tag [tagId] on chat [chatId]. */
    suspend fun applyTag(chatId: String, tagId: String): String? = postChat("api/office/chats/$chatId/tags", OfficeTagBody(tagId))

    /** Makes a new tag of the office. */
    suspend fun createTag(name: String, description: String): Result<OfficeTag> {
        val response = postJson("api/office/tags", OfficeTagBody(name = name.trim(), description = description.trim().ifEmpty { null })) ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        loadHome()
        return Result.success(response.body<OfficeTag>())
    }

    /** Keeps [note] on its chat for the team. */
    suspend fun saveNote(note: OfficeNote): String? = postChat("api/office/chats/${note.chatId}/note", OfficeTextBody(note.text))

    /** The team's note on chat [chatId] ("" when none). */
    suspend fun loadNote(chatId: String): String =
        call { http.get("api/office/chats/$chatId/note") }?.takeIf { it.status.isSuccess() }?.body<OfficeTextBody>()?.text.orEmpty()

    /** Sends [text] on chat [chatId] as the office. */
    suspend fun sendMessage(chatId: String, text: String): String? =
        postChat("api/office/chats/$chatId/messages", OfficeTextBody(text))

    /** The office's WhatsApp templates. */
    suspend fun loadTemplates(): Result<List<WaTemplate>> {
        val response = call { http.get("api/office/templates") } ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        return Result.success(response.body<OfficeTemplates>().templates)
    }

    /** Sends template [name] filled with [values] on WhatsApp. */
    suspend fun sendTemplate(chatId: String, name: String, values: WaValues): String? =
        postChat("api/office/chats/$chatId/template", OfficeTemplateBody(name, values))

    /** Links WhatsApp number [phone] of chat [chatId] to student [studentId]; the chat that now holds it. */
    suspend fun a(chatId: String, phone: String, studentId: String): Result<String?> {
        val response = postJson("api/office/chats/$chatId/link", OfficeLinkBody(phone = phone, studentId = studentId)) ?: return Result.failure(IllegalStateException(NO_CONNECTION))
        if (!response.status.isSuccess()) return Result.failure(IllegalStateException(errorText(response)))
        val linked = response.body<OfficeLinked>().chatId
        sync()
        return Result.success(linked)
    }

    /** Splits the WhatsApp number of [partnerId] from chat [chatId] again. */
    suspend fun unlinkChat(chatId: String, partnerId: String): String? =
        postChat("api/office/chats/$chatId/unlink", OfficeLinkBody(partnerId = partnerId))

    private suspend inline fun <reified T> postChat(path: String, body: T): String? {
        val response = postJson(path, body) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        sync()
        return null
    }

    /** Gives [chatId] to the teammate [ownerId], or back to nobody when null. */
    suspend fun assignChat(chatId: String, ownerId: String?): String? {
        val response = postJson("api/office/chats/$chatId/assign", OfficeAssignBody(ownerId)) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        return sync()
    }

    fun currentUserId(): String? = userId

    private suspend fun setFlags(chatId: String, flags: OfficeFlags): String? {
        val response = postJson("api/office/chats/$chatId/flags", flags) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        val changed = response.body<ChatSummary>()
        chatsFlow.update { list -> list.map { if (it.id == changed.id) changed else it } }
        return sync()
    }

    private suspend inline fun <reified T> postHome(path: String, body: T): String? {
        val response = postJson(path, body) ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        homeFlow.value = response.body<OfficeHome>()
        return null
    }

    private suspend fun loadHome(): String? {
        val response = call { http.get("api/office/home") }
        if (response == null) {
            client.setConnected(false)
            return NO_CONNECTION
        }
        client.setConnected(true)
        if (!response.status.isSuccess()) return errorText(response)
        homeFlow.value = response.body<OfficeHome>()
        return null
    }

    private suspend fun loadChats(append: Boolean): String? = loadLock.withLock {
        val offset = if (append) chatsFlow.value.size else 0
        val response = call {
            http.get("api/office/chats") {
                parameter("folder", folderFlow.value)
                tagFlow.value?.let { parameter("tag", it) }
                if (query.isNotEmpty()) parameter("q", query)
                parameter("offset", offset)
                parameter("limit", PAGE_SIZE)
            }
        }
        if (response == null) {
            client.setConnected(false)
            return NO_CONNECTION
        }
        client.setConnected(true)
        if (!response.status.isSuccess()) return errorText(response)
        val page = response.body<OfficeChatPage>()
        val filter = listOf(folderFlow.value, tagFlow.value, query)
        if (!append && filter == lastFilter) {
            val known = chatsFlow.value.map { it.id }.toSet()
            page.chats.filter { it.id !in known }.forEach {
                newChats.tryEmit(OfficeNotification(it.id, it.title, it.lastMessage.orEmpty()))
            }
        }
        if (!append) lastFilter = filter
        chatsFlow.value = if (append) chatsFlow.value + page.chats else page.chats
        countsFlow.value = page.counts
        hasMore = page.hasMore
        null
    }

    private suspend fun call(block: suspend () -> HttpResponse): HttpResponse? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /** Posts [body] as JSON to [path]; null when the server could not be reached. */
    private suspend inline fun <reified T> postJson(path: String, body: T): HttpResponse? = call {
        http.post(path) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    private suspend fun errorText(response: HttpResponse): String =
        runCatching { response.body<ErrorDataResponse>() }.getOrNull()?.message
            ?: response.status.description

    companion object {
        const val FOLDER_ALL = "all"
        const val FOLDER_MINE = "mine"
        const val FOLDER_UNASSIGNED = "unassigned"
        const val PAGE_SIZE = 30
        private const val POLL_MS = 5_000L
        private const val NO_CONNECTION = "Could not reach the server. Check your connection."
    }
}
