/*
 * Renders the person at a lazy-list index by passing their name, detail and avatar to showPerson;
 * the index must be within the list.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.chat.ChatInfoPerson

class PersonItemContent(
  private val list: List<ChatInfoPerson>,
) {
  @Composable
  fun renderItem(lazyItem: LazyItemScope, index: Int) {
    val person = list[index]
    showPerson(person.name(), person.detail(), person.avatar())
  }
}
