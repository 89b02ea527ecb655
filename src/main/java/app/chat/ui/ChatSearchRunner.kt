/*
 * Runs one store search and folds the returned page into shared Compose state, setting a searching
 * flag around the call.
 */
package app.chat.ui

import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatSearchPage
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class ChatSearchRunner(
  private val store: ChatStore,
  private val query: String,
  private val from: Long?,
  private val searching: androidx.compose.runtime.MutableState<Boolean>,
  private val searchText: androidx.compose.runtime.MutableState<String>,
  private val results: androidx.compose.runtime.MutableState<List<ChatMessage>>,
  private val selectedId: androidx.compose.runtime.MutableState<Long?>,
) {
  // Runs one search page and appends its messages to the current results.
  suspend fun runSuspend(scope: CoroutineScope) {
    searching.value = true
    var text = searchText.value
    // The store receives both the fixed query and the trimmed live search text.
    var trimmed = text.trim()
    var result = store.search(query, trimmed, from)
    if (result.isSuccess) {
      var page = result.getOrNull() as ChatSearchPage
      var set = results.value
      // plus keeps the earlier results, so repeated pages pile up, duplicates included.
      results.value = set.plus(page.messages)
      // page.before replaces the selection even when it is null.
      selectedId.value = page.before
    }
    searching.value = false
  }
}
