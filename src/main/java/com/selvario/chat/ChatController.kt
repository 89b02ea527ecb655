package com.selvario.chat

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Requests the chat hands to the rest of the app: a meeting to join, a home target a card opened
 * and the home card type it named. Whoever shows those collects [ChatRequests.flow].
 */
object ChatController {
    val zoomRequests = ChatRequests<String>()
    val openedTargets = ChatRequests<String>()
    val homeCardTypes = ChatRequests<String>()
}

/** A stream of one-off requests; [post] never waits, a request nobody collects in time is kept in a small buffer. */
class ChatRequests<T> {
    private val events = MutableSharedFlow<T>(extraBufferCapacity = 16)
    val flow: SharedFlow<T> = events.asSharedFlow()

    fun post(value: T) {
        events.tryEmit(value)
    }
}
