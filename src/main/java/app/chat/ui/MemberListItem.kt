/*
 * Adds one lazy-list row per chat member, with avatar, name and an optional role badge. Rows near
 * the end of the loaded list trigger loadMoreMembers. That call receives the same state holders
 * these rows read, so paging is driven by membersState, displayNameState and mutedState.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatMember
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary

internal fun LazyListScope.renderItem(
    members: List<ChatMember>, store: ChatStore, summary: ChatSummary,
    membersState: MutableState<List<ChatMember>>,
    displayNameState: MutableState<String?>,
    mutedState: MutableState<Boolean>,
    extraState: MutableState<Boolean>
) {
    itemsIndexed(members) { index, m ->
        // Request the next page once the list is close to its end.
        if (index >= membersState.value.size - 5) {
            val name = displayNameState.value
            // No paging starts while displayNameState is null or mutedState is true.
            if (name != null && !mutedState.value) {
                // Keyed on name, the effect starts when the row enters composition and restarts
                // only if name changes, not on every recomposition.
                LaunchedEffect(name) {
                    loadMoreMembers(
                        store, summary, mutedState, displayNameState, membersState, extraState,
                    )
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ChatAvatar(m.displayName(), m.avatarUrl(), 40.dp)
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the name the spare width and ellipsizes it, which keeps any badge
            // at the row's end.
            Text(
                text = m.displayName(), style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f),
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            // Chat owners and managers are shown as admins, otherwise teachers get their own badge.
            val role = when {
                // Owner or manager is checked before teacher, so a teacher who owns the chat shows
                // Admin.
                m.memberRole() == "owner" || m.memberRole() == "manager" -> "Admin"
                m.userType() == "teacher" -> "Teacher"
                else -> null
            }
            // Members with any other role and user type get no badge.
            if (role != null) {
                Text(
                    text = role, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary, modifier =
                        Modifier
                            .background(
                                MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(
                                    8.dp
                                )
                            )
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                )
            }
        }
    }
}
