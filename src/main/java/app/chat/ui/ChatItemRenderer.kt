/*
 * Renders one chat entry in a lazy list, choosing a question or answer layout by the question's
 * role and attaching store-backed resend or edit handlers.
 */
package app.chat.ui

import androidx.compose.animation.core.spring
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.selvario.chat.ai.AiChatMessageItem
import com.selvario.chat.ai.AiStore

class ChatItemRenderer(
    private val items: List<AiChatMessageItem>,
    private val maxWidth: Float,
    private val store: AiStore,
    private val answerContent: @Composable () -> Unit,
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        // Throws if index is outside items.
        val item = items[index]
        // Fade-in and placement both use a spring of stiffness 400f, so entries fade and slide
        // when the list changes.
        Box(
            modifier = Modifier.animateItem(
                fadeInSpec = spring(stiffness = 400f),
                placementSpec = spring(stiffness = 400f),
            ),
        ) {
            // Only the exact string "user" selects the question layout; any other role, even in
            // different case, goes to Answer.
            if (item.question.role == "user") {
                // Keyed on store and item, so the handler is rebuilt only when one of them
                // changes.
                val onResend = remember(store, item) { ResendAction(store, item) }
                renderQuestion(item, maxWidth, onResend)
            } else {
                val onEdit = remember(store, item) { EditMessageAction(store, item) }
                Answer(item, maxWidth, answerContent, onEdit)
            }
        }
    }
}
