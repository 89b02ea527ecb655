package app.office.ui

import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.WaStudent
import kotlinx.coroutines.CoroutineScope

/**
 * Links the number to the student and reports the outcome; when the store
 * answers with a different chat id, passes it on with the student's name.
 */
internal class LinkStudentLambda(
    private val store: OfficeChatStore,
    private val current: String,
    private val phone: String,
    private val student: WaStudent,
    private val onStatus: (String) -> Unit,
    private val onClear: (String?) -> Unit,
    private val onLinked: (String, String) -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = store.a(current, phone, student.a())
        result.onSuccess { resolved ->
            onStatus("Linked to ${student.b()}")
            onClear(null)
            // Only a chat id that differs from the current one is passed on; null or the same id
            // keeps the open chat.
            if (resolved != null && resolved != current) {
                onLinked(resolved, student.b())
            }
        }
        val failure = result.exceptionOrNull()
        if (failure != null) {
            // A failure without a message still shows fixed text, so the status always changes.
            onStatus(failure.message ?: "Could not link the number")
        }
    }
}
