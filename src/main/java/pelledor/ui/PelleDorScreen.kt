/*
 * Fetches a section's courses from the server a page at a time and shows them in a list that asks
 * for the next page when its last row appears. The view model holds a page counter and a state
 * flow with the title, the courses so far, the loading and more-pages flags and the last error;
 * the screen collects that flow and calls loadMore. A failure leaves the counter alone, so the
 * same page is asked for again.
 */
package pelledor.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.home.pelledor.PelleDorComposables
import app.topbar.AppTopBar
import com.selvario.components.text.AppText
import com.selvario.home.navigation.PelleDor
import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.encodeURLPathPart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult
import org.koin.compose.viewmodel.koinViewModel

/** A course of a PelleDor section. */
@Serializable
data class PelleDorCourse(val id: String, val title: String = "", val courseType: String? = null, val price: Double? = null)

@Serializable
data class PelleDorPage(val title: String? = null, val items: List<PelleDorCourse> = emptyList(), val hasMore: Boolean = false)

data class PelleDorState(
    val title: String = "",
    val courses: List<PelleDorCourse> = emptyList(),
    val isLoading: Boolean = false,
    val hasMore: Boolean = false,
    val error: String? = null,
)

/** The courses of the PelleDor route's section, a page at a time. */
class PelleDorViewModel(private val client: HttpClient, private val route: PelleDor) : ViewModel() {

    /**
     * Second constructor reads the route out of the saved navigation arguments.
     */
    constructor(client: HttpClient, handle: SavedStateHandle) : this(client, handle.toRoute<PelleDor>())

    /**
     * The title starts as the route's section name; the server's title is used only when that is
     * blank.
     */
    private val _state = MutableStateFlow(PelleDorState(title = route.sectionName))
    val state: StateFlow<PelleDorState> = _state.asStateFlow()
    /**
     * Pages received so far; each request asks for page + 1, so after two pages it asks for page
     * 3.
     */
    private var page = 0

    init {
        loadMore()
    }

    /** Loads the next page when there is one (the first at start) and none is on its way. */
    fun loadMore() {
        val s = _state.value
        // Skips while a request is running, and once a page has arrived and the server said there
        // are no more; at page 0 the call always goes out, although hasMore starts false.
        if (s.isLoading || (page > 0 && !s.hasMore)) return
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val result = call<PelleDorPage> {
                // The section id is escaped as one path segment.
                client.get("api/pelledor/${route.sectionId.encodeURLPathPart()}") { parameter("page", page + 1) }
            }
            _state.update { state ->
                when (result) {
                    is EnrollResult.Success -> {
                        page += 1
                        // A success with no body counts as an empty last page, so loading stops.
                        val answer = result.data ?: PelleDorPage()
                        state.copy(
                            title = state.title.ifBlank { answer.title.orEmpty() },
                            courses = state.courses + answer.items,
                            hasMore = answer.hasMore,
                            isLoading = false,
                        )
                    }
                    is EnrollResult.Error -> state.copy(isLoading = false, error = result.message)
                }
            }
        }
    }
}

/** The PelleDor list: the section's courses; a course opens its page. */
@Composable
fun PelleDorScreen(
    onCourseClick: (String, String?) -> Unit,
    onCollapse: () -> Unit,
    viewModel: PelleDorViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize()) {
        AppTopBar(title = state.title, onBack = onCollapse)
        LazyColumn(Modifier.fillMaxSize().testTag("pelledor_list")) {
            // Course ids must differ across all loaded pages, since they are the list keys. On the
            // last row with more to come, a load starts once per list size; after it appends, the
            // new last row starts the next one.
            itemsIndexed(state.courses, key = { _, course -> course.id }) { index, course ->
                if (index == state.courses.lastIndex && state.hasMore) LaunchedEffect(state.courses.size) { viewModel.loadMore() }
                // No price shows an empty line, 0.0 shows Free, and other prices lose their
                // fraction: 1499.99 shows as 1499.
                ListItem(
                    headlineContent = { Text(course.title) },
                    supportingContent = {
                        Text(course.price?.let { if (it == 0.0) "Free" else "NPR ${it.toLong()}" }.orEmpty())
                    },
                    modifier = Modifier.clickable { onCourseClick(course.id, course.courseType) },
                )
                HorizontalDivider()
            }
            // Shown only while a request runs, after the rows.
            if (state.isLoading) item(content = PelleDorComposables.pelleDorScreenLambda)
            state.error?.let { error -> item { AppText(error, color = MaterialTheme.colorScheme.error) } }
            // This item always comes last in the list.
            item(content = PelleDorComposables.pelleDorLambda)
        }
    }
}
