/*
 * Renders the chat card at a list index as a small card with the click handler. Every composition
 * reads the time afresh from nowMillis.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.chat.ChatCardItem
import X.az

class LazyItemContent(
    private val items: List<ChatCardItem>,
    private val onCardClick: (ChatCardItem, CardAction) -> Unit,
    private val nowMillis: az,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; the receiver scope is not used.
        val card = items[index]
        showSmallCard(card, getCurrentMillis(nowMillis), onCardClick)
    }
}
