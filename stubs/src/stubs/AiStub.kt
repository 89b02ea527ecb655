/*
 * Part of the backend stand-in (stubs/): the AI assistant's chat. It answers from the institute's
 * notes in stubs/ai.json: the entry whose keywords share the most words with the question, or the
 * fallback text. One current chat per user; kept in memory.
 *
 * GET  /api/ai/chat                          token -> {chatId, turns}: the user's current chat
 *                                             (made empty when there is none).
 * POST /api/ai/chat/new                      token -> {chatId, turns: []}: a new current chat.
 * POST /api/ai/chat/{id}/questions           token, {text, clientId?} -> {chatId, turns}: the
 *                                             question (id = clientId) and its answer added; the
 *                                             same clientId twice is asked once; 400 blank or over
 *                                             2000 characters.
 * POST /api/ai/chat/{id}/questions/{qid}/edit token, {text} -> {chatId, turns}: the question's text
 *                                             replaced, what came after it dropped, answered again.
 * A turn is {id, role: user|assistant, text}; an answer carries its question's id.
 * 401 without a valid session token, 404 for a chat or question that is not the user's current one.
 */
package stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.util.UUID

/** The assistant chats of the stand-in, over the accounts of [data]. */
class AiStubStore(seed: JsonObject, private val data: StubData) {

    private class Entry(val keywords: Set<String>, val answer: String)

    private class Turn(val id: String, val role: String, var text: String)

    private class Chat(val id: String, val turns: MutableList<Turn> = mutableListOf())

    private val fallback = (seed["fallback"] as? JsonPrimitive)?.contentOrNull ?: "I do not know."
    private val entries = seed["entries"]?.jsonArray.orEmpty().map {
        val o = it.jsonObject
        Entry(
            o["keywords"]!!.jsonArray.map { k -> (k as JsonPrimitive).content.lowercase() }.toSet(),
            (o["answer"] as JsonPrimitive).content,
        )
    }
    private val current = mutableMapOf<String, Chat>()
    private var chats = 0

    @Synchronized
    fun chat(token: String?): JsonObject = chatJson(chatOf(userId(token)))

    @Synchronized
    fun newChat(token: String?): JsonObject {
        val chat = Chat("ai-${++chats}")
        current[userId(token)] = chat
        return chatJson(chat)
    }

    @Synchronized
    fun ask(token: String?, chatId: String, body: JsonObject): JsonObject {
        val chat = mine(token, chatId)
        val text = checkedText(body)
        val id = (body["clientId"] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
        if (chat.turns.none { it.id == id && it.role == "user" }) {
            chat.turns += Turn(id, "user", text)
            chat.turns += Turn(id, "assistant", answerFor(text))
        }
        return chatJson(chat)
    }

    @Synchronized
    fun edit(token: String?, chatId: String, questionId: String, body: JsonObject): JsonObject {
        val chat = mine(token, chatId)
        val text = checkedText(body)
        val at = chat.turns.indexOfFirst { it.id == questionId && it.role == "user" }
        if (at < 0) throw StubError(404, "Question not found", "This question is not in the chat.")
        while (chat.turns.size > at + 1) chat.turns.removeAt(chat.turns.size - 1)
        chat.turns[at].text = text
        chat.turns += Turn(questionId, "assistant", answerFor(text))
        return chatJson(chat)
    }

    /** The entry sharing the most words with [question]; the fallback when none shares any. */
    private fun answerFor(question: String): String {
        val words = question.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length >= 3 }.toSet()
        val best = entries.maxByOrNull { e -> e.keywords.count { it in words } }
        return if (best == null || best.keywords.none { it in words }) fallback else best.answer
    }

    private fun checkedText(body: JsonObject): String {
        val text = (body["text"] as? JsonPrimitive)?.contentOrNull?.trim().orEmpty()
        if (text.isEmpty()) throw StubError(400, "Empty question", "Type a question first.")
        if (text.length > 2000) throw StubError(400, "Question too long", "A question can be at most 2000 characters.")
        return text
    }

    private fun chatOf(user: String): Chat = current.getOrPut(user) { Chat("ai-${++chats}") }

    private fun mine(token: String?, chatId: String): Chat {
        val chat = chatOf(userId(token))
        if (chat.id != chatId) throw StubError(404, "Chat not found", "This chat was closed. Start a new one.")
        return chat
    }

    private fun chatJson(chat: Chat): JsonObject = buildJsonObject {
        put("chatId", chat.id)
        put("turns", buildJsonArray {
            chat.turns.forEach { t ->
                add(buildJsonObject {
                    put("id", t.id)
                    put("role", t.role)
                    put("text", t.text)
                })
            }
        })
    }

    private fun userId(token: String?): String =
        (data.profile(token)["id"] as? JsonPrimitive)?.contentOrNull ?: throw StubError(401, "Signed out", "Sign in again.")

    companion object {
        /** stubs/ai.json: from the stub.aiSeed property if set, else next to the main seed. */
        fun seedFile(): File =
            System.getProperty("stub.aiSeed")?.let(::File) ?: File(BackendStub.seedFile().parentFile, "ai.json")

        fun load(data: StubData): AiStubStore = AiStubStore(Json.parseToJsonElement(seedFile().readText()) as JsonObject, data)
    }
}

/** The AI assistant endpoints, added to the stand-in's routing by BackendStub. */
fun Route.aiRoutes(data: StubData) {
    val store = AiStubStore.load(data)
    get("/api/ai/chat") { call.chatAnswer(data) { token, _ -> store.chat(token) } }
    post("/api/ai/chat/new") { call.chatAnswer(data) { token, _ -> store.newChat(token) } }
    post("/api/ai/chat/{id}/questions") {
        call.chatAnswer(data) { token, body -> store.ask(token, call.parameters["id"]!!, body) }
    }
    post("/api/ai/chat/{id}/questions/{qid}/edit") {
        call.chatAnswer(data) { token, body ->
            store.edit(token, call.parameters["id"]!!, call.parameters["qid"]!!, body)
        }
    }
}
