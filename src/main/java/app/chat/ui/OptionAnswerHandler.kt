/*
 * Sends the tapped option index as the answer to a question and reports the outcome in the
 * snackbar.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OptionAnswerHandler(
    private val scope: CoroutineScope,
    private val store: ChatStore,
    private val chatId: String,
    private val entry: ChatEntry,
    private val snackbar: SnackbarHostState,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        scope.launch {
            // On success, a streak message is shown only when the streak exceeds one day, so 3
            // gives "3 days in a row". A null streak or a one-day streak gets the generic text. On
            // failure, the exception's message is shown, or a fixed fallback when it is null.
            store.answerQuestion(chatId, entry, index)
                .onSuccess { streak ->
                    say(
                        scope, snackbar,
                        if (streak != null && streak.days() > 1) {
                            "${streak.days()} days in a row. Keep it up!"
                        } else {
                            "Answered. The answer comes out at the set time."
                        },
                    )
                }
                .onFailure { say(scope, snackbar, it.message ?: "Could not answer") }
        }
    }
}
