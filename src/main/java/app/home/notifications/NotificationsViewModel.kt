/*
 * Loads the user's notifications a page at a time over HTTP and keeps them, the unread count and
 * the opened notification in one NotificationsState flow. refresh, also run on creation, asks for
 * page 1 and replaces the list; loadMore asks for the page after the last loaded one and appends
 * it. open shows the sheet at once with the row's texts, fetches the full notification and then,
 * for an unread one, posts a read mark and updates that row and the unread count. Every change
 * goes through _state.update.
 */
package app.home.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.AppNotification
import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.encodeURLPathPart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult

/**
 * Body of GET api/notifications; missing fields mean no items, zero unread and no further page.
 */
@Serializable
data class NotificationPage(val items: List<AppNotification> = emptyList(), val unread: Int = 0, val hasMore: Boolean = false)

/**
 * Answer to the read mark; unread is the count after this one was marked.
 */
@Serializable
data class ReadAnswer(val id: String, val unread: Int = 0)

/**
 * The opened notification of the detail sheet: the row's texts at once, the full ones when they
 * arrive; [footer] is the error of loading them.
 */
data class ReelState(
    val data: AppNotification? = null,
    val title: String? = null,
    val message: String? = null,
    val imageUrl: String? = null,
    val time: String? = null,
    val loading: Boolean = false,
    val footer: String? = null,
)

/**
 * isLoading covers page 1 and isLoadingMore the later pages. error is cleared only by refresh, so
 * it stays set after a later page succeeds.
 */
data class NotificationsState(
    val items: List<AppNotification> = emptyList(),
    val unread: Int = 0,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val error: String? = null,
    /** The sheet of the opened notification, or null when none is open. */
    val opened: ReelState? = null,
)

/** The notifications tab: the user's notifications a page at a time, the opened one, read marks. */
class NotificationsViewModel(private val client: HttpClient) : ViewModel() {

    private val _state = MutableStateFlow(NotificationsState())
    val state: StateFlow<NotificationsState> = _state.asStateFlow()

    /**
     * Number of the last page that loaded; 0 before any.
     */
    private var page = 0

    init {
        refresh()
    }

    /**
     * Page 1's result replaces the list instead of adding to it.
     */
    fun refresh() {
        page = 0
        _state.update { it.copy(isLoading = true, error = null) }
        loadPage(1)
    }

    fun loadMore() {
        val s = _state.value
        // Nothing is requested while any load is running or after the server said there are no
        // more pages.
        if (!s.hasMore || s.isLoading || s.isLoadingMore) return
        _state.update { it.copy(isLoadingMore = true) }
        // With page 2 loaded, this asks for page 3.
        loadPage(page + 1)
    }

    private fun loadPage(number: Int) {
        viewModelScope.launch {
            // The result is either EnrollResult.Success with a possibly null body or
            // EnrollResult.Error with a message.
            val result = call<NotificationPage> {
                client.get("api/notifications") { parameter("page", number); parameter("size", PAGE_SIZE) }
            }
            _state.update { s ->
                when (result) {
                    is EnrollResult.Success -> {
                        // page moves only on success, so after a failure the next loadMore asks
                        // for the same number again.
                        page = number
                        // A null body counts as an empty page, which also sets hasMore to false
                        // and stops paging.
                        val answer = result.data ?: NotificationPage()
                        // With 20 rows shown, page 2's 20 items become rows 21 to 40.
                        s.copy(
                            items = if (number == 1) answer.items else s.items + answer.items,
                            unread = answer.unread,
                            hasMore = answer.hasMore,
                            isLoading = false,
                            isLoadingMore = false,
                        )
                    }
                    is EnrollResult.Error -> s.copy(isLoading = false, isLoadingMore = false, error = result.message)
                }
            }
        }
    }

    /** Opens a notification's sheet with the row's texts, loads it in full and marks it read. */
    fun open(notification: AppNotification) {
        _state.update {
            // The sheet opens with the row's texts and loading set, before any request is made.
            it.copy(opened = ReelState(notification, notification.title, notification.message, notification.imageUrl, notification.time, loading = true))
        }
        viewModelScope.launch {
            // The id is encoded as one path segment, so characters such as a slash cannot change
            // the route.
            val path = "api/notifications/${notification.id.encodeURLPathPart()}"
            val full = call<AppNotification> { client.get(path) }
            _state.update { s ->
                val opened = s.opened?.takeIf { it.data?.id == notification.id } ?: return@update s
                // A full answer replaces every text; a null body only ends loading; an error keeps
                // the row's texts and shows its message as the footer.
                s.copy(opened = when (full) {
                    is EnrollResult.Success -> full.data?.let { n ->
                        opened.copy(data = n, title = n.title, message = n.message, imageUrl = n.imageUrl, time = n.time, loading = false)
                    } ?: opened.copy(loading = false)
                    is EnrollResult.Error -> opened.copy(loading = false, footer = full.message)
                })
            }
            // Uses the row's read flag from when it was tapped, not the fully loaded one.
            if (notification.isRead) return@launch
            // The read mark is posted even when the full load failed or the sheet has been closed.
            val read = call<ReadAnswer> { client.post("$path/read") }
            // A failed read mark changes nothing, and the row stays unread.
            if (read is EnrollResult.Success) {
                _state.update { s ->
                    s.copy(
                        items = s.items.map { if (it.id == notification.id) it.copy(isRead = true) else it },
                        unread = read.data?.unread ?: s.unread,
                    )
                }
            }
        }
    }

    fun close() {
        // Loads still running for the closed sheet are dropped by the id check in open.
        _state.update { it.copy(opened = null) }
    }

    companion object {
        /**
         * Sent as the size parameter of every page request.
         */
        const val PAGE_SIZE = 20
    }
}
