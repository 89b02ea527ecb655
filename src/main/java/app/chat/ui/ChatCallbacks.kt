package app.chat.ui

import com.selvario.chat.ChatCardItem

// Callbacks bundled together; every field defaults to a no-op.
class ChatCallbacks(
    val onOpenVideo: (String) -> Unit = {},
    val onOpenFile: () -> Unit = {},
    val onOpenOnce: () -> Unit = {},
    // transfer progress, null when there is none
    val uploading: Float? = null,
    val downloading: Float? = null,
    // a group chat rather than a direct one
    val group: Boolean = false,
    val onVote: (Int) -> Unit = {},
    val onAnswer: (Int) -> Unit = {},
    val onShowVotes: () -> Unit = {},
    val onCard: (ChatCardItem, CardAction) -> Unit = { _, _ -> },
    val onOption: (String) -> Unit = {},
    val onQuiz: (Int) -> Unit = {},
    val onQuizBoard: () -> Unit = {},
) {
    // One counter shared by all ChatCallbacks bundles, not kept per bundle.
    companion object {
        /**
         * Java sees this as a static field, without Companion accessors.
         */
        @JvmField
        var throwawayCount: Int = 0
    }
}
