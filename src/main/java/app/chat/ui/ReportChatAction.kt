/*
 * Submits a chat report, optionally tied to one message, with the reason and note read from
 * callbacks at call time; success calls onReported and posts a confirmation, while failure sets
 * the report error.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class ReportChatAction(
    private val store: ChatStore,
    private val chatId: String,
    private val reportMessageId: Long?,
    private val reportReason: () -> String,
    private val reportNote: () -> String,
    private val setReportSubmitting: (Boolean) -> Unit,
    private val onReported: () -> Unit,
    private val setManageNote: (String) -> Unit,
    private val setReportError: (String?) -> Unit,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        val error =
            store.reportChat(
                chatId,
                reportReason(),
                reportNote().trim(),
                reportMessageId,
            )
        // Runs before the branch, so the submitting flag resets on both success and failure.
        setReportSubmitting(false)
        if (error == null) {
            onReported()
            setManageNote("Reported. The admins will look at it.")
        } else {
            setReportError(error)
        }
    }
}
