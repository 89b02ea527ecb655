package app.chat.ui

import com.selvario.chat.ChatEntry

/** Resolves the display name shown for a chat entry. */
internal interface ChatNameResolver { suspend fun resolveName(entry: ChatEntry): String }
