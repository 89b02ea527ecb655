package app.office.ui

import X.aA
import com.selvario.chat.office.LeadStatusIcons
import com.selvario.chat.office.OfficeChatStore

/**
 * Persists a per-chat rule selection (null = inherit the institute default) and
 * reports the outcome when the store returns no error.
 */
private class ChatRuleUpdate(
    private val store: OfficeChatStore,
    private val chatId: String,
    private val ruleKey: String?,
    private val onResult: (String) -> Unit,
    private val busy: aA<Boolean>,
    private val resultHolder: aA<String?>,
) {
    /**
     * busy clears before the outcome check, so it resets on both success and error.
     */
    suspend operator fun invoke() {
        busy.value = true
        resultHolder.value = store.setChatRule(chatId, ruleKey)
        busy.value = false
        // A null result means no error; a non-null message stays in resultHolder and the
        // confirmation is skipped.
        if (resultHolder.value == null) {
            onResult(
                if (ruleKey == null) "This chat follows the institute's rule again"
                else "Always for this chat: ${LeadStatusIcons.formatRule(ruleKey)}"
            )
        }
    }
}
