/*
 * Binds one chat message to a callback so it can be fired later without arguments.
 */
package app.chat.ui

import com.selvario.chat.ChatMessage

internal class MessageClickAction(
  private val callback: (ChatMessage) -> Unit,
  private val message: ChatMessage,
) {
  fun invokeCallback() {
    callback(message)
  }
}
