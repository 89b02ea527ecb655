package com.selvario.chat.ai

import com.selvario.models.ErrorDataResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.primaryClientQualifier
import org.koin.dsl.module
import java.util.UUID

/**
 * The turn a row belongs to: [id] is the user's question (an answer row carries the id of the
 * question it answers), [role] is the row's ("user" or "assistant"), [text] the row's text.
 */
@Serializable
data class AiTurn(
    val id: String,
    val role: String,
    val text: String,
)

/** One row of the assistant chat; [failed] marks a question that did not reach the server. */
data class AiChatMessageItem(
    val id: String,
    val question: AiTurn,
    val failed: Boolean = false,
)

@Serializable
internal data class AiChatResponse(val chatId: String, val turns: List<AiTurn> = emptyList())

@Serializable
internal data class AiAskBody(val text: String, val clientId: String)

@Serializable
internal data class AiEditBody(val text: String)

/**
 * The AI assistant's chat: the rows of the current chat, whether an answer is being waited for,
 * and asking, resending, editing a question and starting over, through the app's client.
 */
class AiStore(private val client: HttpClient) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val itemsFlow = MutableStateFlow<List<AiChatMessageItem>>(emptyList())
    private val sendingFlow = MutableStateFlow(false)
    private var waitingCount = 0
    private val errorFlow = MutableStateFlow<String?>(null)
    private var chatId: String? = null

    val items: StateFlow<List<AiChatMessageItem>> = itemsFlow.asStateFlow()

    /** True while a question waits for its answer ("typing…"). */
    val sending: StateFlow<Boolean> = sendingFlow.asStateFlow()

    /** The last error to show, or null. */
    val error: StateFlow<String?> = errorFlow.asStateFlow()

    /** Loads the current chat; null when it loaded, else the error. */
    suspend fun load(): String? {
        val response = call { client.get("api/ai/chat") } ?: return NO_CONNECTION
        if (!response.status.isSuccess()) return errorText(response)
        show(response.body<AiChatResponse>())
        return null
    }

    /** Asks [text]; the question shows at once and the answer follows. */
    fun ask(text: String) {
        val body = text.trim()
        if (body.isEmpty()) return
        val key = UUID.randomUUID().toString()
        itemsFlow.update { it + AiChatMessageItem(key, AiTurn(key, "user", body)) }
        scope.launch { deliver(key, body) }
    }

    /** Asks a failed question again. */
    fun resendMessage(id: String) {
        val item = itemsFlow.value.firstOrNull { it.id == id && it.failed } ?: return
        itemsFlow.update { list -> list.map { if (it.id == id) it.copy(failed = false) else it } }
        scope.launch { deliver(id, item.question.text) }
    }

    /** Replaces question [questionId] with [text]; what came after it is asked again. */
    fun editMessage(questionId: String, text: String) {
        val body = text.trim()
        val id = chatId ?: return
        if (body.isEmpty()) return
        scope.launch {
            adjustWaiting(1)
            val response = call {
                client.post("api/ai/chat/$id/questions/$questionId/edit") {
                    contentType(ContentType.Application.Json)
                    setBody(AiEditBody(body))
                }
            }
            adjustWaiting(-1)
            when {
                response == null -> errorFlow.value = NO_CONNECTION
                !response.status.isSuccess() -> errorFlow.value = errorText(response)
                else -> show(response.body<AiChatResponse>())
            }
        }
    }

    /** Starts an empty chat; false when the server could not be reached. */
    suspend fun startNewChat(): Boolean {
        val response = call { client.post("api/ai/chat/new") } ?: return false
        if (!response.status.isSuccess()) return false
        show(response.body<AiChatResponse>())
        return true
    }

    private suspend fun deliver(key: String, text: String) {
        val id = chatId ?: run {
            val pending = itemsFlow.value.filter { it.id == key }
            load()?.let { error ->
                markFailed(key, error)
                return
            }
            itemsFlow.update { list -> if (list.any { it.id == key }) list else list + pending }
            chatId
        } ?: return
        adjustWaiting(1)
        val response = call {
            client.post("api/ai/chat/$id/questions") {
                contentType(ContentType.Application.Json)
                setBody(AiAskBody(text, key))
            }
        }
        adjustWaiting(-1)
        when {
            response == null -> markFailed(key, NO_CONNECTION)
            !response.status.isSuccess() -> markFailed(key, errorText(response))
            else -> {
                // The server's rows replace the local ones; failed questions stay until resent.
                val failed = itemsFlow.value.filter { it.failed }
                show(response.body<AiChatResponse>())
                if (failed.isNotEmpty()) itemsFlow.update { it + failed }
            }
        }
    }

    private fun adjustWaiting(delta: Int) = synchronized(this) {
        waitingCount += delta
        sendingFlow.value = waitingCount > 0
    }

    private fun markFailed(key: String, error: String) {
        errorFlow.value = error
        itemsFlow.update { list -> list.map { if (it.id == key) it.copy(failed = true) else it } }
    }

    private fun show(chat: AiChatResponse) {
        chatId = chat.chatId
        errorFlow.value = null
        // A question's row id is its own id; an answer's row id follows its question's.
        itemsFlow.value = chat.turns.map { turn ->
            AiChatMessageItem(if (turn.role == "user") turn.id else turn.id + ":answer", turn)
        }
    }

    private suspend fun call(block: suspend () -> HttpResponse): HttpResponse? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    private suspend fun errorText(response: HttpResponse): String =
        runCatching { response.body<ErrorDataResponse>() }.getOrNull()?.message
            ?: response.status.description

    private companion object {
        const val NO_CONNECTION = "Could not reach the server. Check your connection."
    }
}

/** The AI assistant's store, on the institute's client. */
val aiModule = module {
    single { AiStore(get(primaryClientQualifier())) }
}
