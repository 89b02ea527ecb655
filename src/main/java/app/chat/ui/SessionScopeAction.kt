package app.chat.ui

import com.selvario.chat.ChatStore

/**
 * Runs the store's session for this chat. endSession() is in finally{} so a cancellation
 * can't leave the session running.
 */
private suspend fun runChatSession(world: ChatStore, chatId: String) {
    // beginSession is outside the try, so if it throws, endSession is not called.
    world.beginSession(chatId)
    try {
        world.runSession()
    } finally {
        world.endSession(chatId)
    }
}
