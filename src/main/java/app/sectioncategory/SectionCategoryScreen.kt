/*
 * Loads one home section's categories from the server and shows them as a grid of tiles. The API
 * makes a GET for the section and wraps the outcome in EnrollResult. The ViewModel starts that
 * request on creation and turns it into a SectionCategoryState with loading, title, categories and
 * an error. The screen collects that state, shows a spinner only before any tiles exist, and shows
 * an error dialog that the ViewModel clears on dismiss.
 */
package app.sectioncategory

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import app.components.progress.LoadingComponent
import app.topbar.TopBar
import app.dialog.ErrorDialog
import com.selvario.models.CategoryData
import com.selvario.models.ErrorData
import components.home.CategoryComponent
import components.modifiers.sClickable
import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.http.encodeURLPathPart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult
import org.koin.compose.viewmodel.koinViewModel

/**
 * Every field has a default, so an answer missing the id, title or categories still decodes.
 */
@Serializable
data class SectionCategoryAnswer(
    val id: String? = null,
    val title: String? = null,
    val categories: List<CategoryData> = emptyList(),
)

/** The section's categories from the institute's server. */
class SectionCategoryApi(private val client: HttpClient) {
    /**
     * The section id is path-encoded, so a title with spaces or slashes stays one path segment
     * instead of changing the route.
     */
    suspend fun categories(sectionId: String): EnrollResult<SectionCategoryAnswer> =
        call { client.get("api/sections/${sectionId.encodeURLPathPart()}/categories") }
}

data class SectionCategoryState(
    val isLoading: Boolean = false,
    val title: String = "",
    val categories: List<CategoryData> = emptyList(),
    val error: ErrorData? = null,
)

/** The categories of one home section ([sectionName]: the section's id or title). */
class SectionCategoryViewModel(
    private val api: SectionCategoryApi,
    private val sectionName: String,
) : ViewModel() {
    /**
     * The section name is the title until the server supplies one.
     */
    private val _state = MutableStateFlow(SectionCategoryState(title = sectionName))
    val state: StateFlow<SectionCategoryState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        // A reload keeps the current tiles and any shown error while the request runs.
        _state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val r = api.categories(sectionName)) {
                is EnrollResult.Success -> _state.update {
                    // A missing title keeps the current one, while missing categories empty the
                    // grid.
                    it.copy(isLoading = false, title = r.data?.title ?: it.title, categories = r.data?.categories.orEmpty())
                }
                is EnrollResult.Error -> _state.update {
                    // The server's own error is shown when it has one. Otherwise a generic title
                    // is paired with the failure message.
                    it.copy(isLoading = false, error = r.error ?: ErrorData(title = "Could not load", message = r.message))
                }
            }
        }
    }

    fun clearError() = _state.update { it.copy(error = null) }
}

/**
 * A home section's categories as tiles; a tap opens the category's courses with its id and name.
 * The frame over the dashboard's category tile and this folder's bottom spacer.
 */
@Composable
fun SectionCategoryScreen(
    viewModel: SectionCategoryViewModel = koinViewModel(),
    onCategoryClick: (String, String) -> Unit,
    onPopBackStack: () -> Unit,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize()) {
        TopBar(title = state.title, goSystemBack = onPopBackStack)
        Box(Modifier.weight(1f)) {
            // The spinner only appears over an empty grid, so a reload with tiles already shown
            // does not cover them.
            if (state.isLoading && state.categories.isEmpty()) {
                LoadingComponent(Modifier.align(Alignment.Center))
            }
            LazyVerticalGrid(
                columns = GridCells.Adaptive(150.dp),
                contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Tiles are keyed by id, falling back to the object's hash code when the id is
                // null.
                items(state.categories, key = { it.id ?: it.hashCode() }) { category ->
                    CategoryComponent(
                        category = category,
                        modifier = Modifier.height(120.dp).sClickable {
                            // A category without an id ignores taps, and a missing name is passed
                            // as an empty string.
                            category.id?.let { onCategoryClick(it, category.name.orEmpty()) }
                        },
                    )
                }
                // A final item spans every column, so it sits on its own row below the tiles.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Box { SectionCategorySingletons.lambda(this) }
                }
            }
        }
    }
    // Dismissing only clears the error; it does not retry the load.
    state.error?.let { ErrorDialog(errorData = it, onDismiss = viewModel::clearError) }
}
