/*
 * Draws the library tab from LibraryViewModel's state: a chip row of categories over an adaptive
 * grid. The grid adds loading, error or empty items before the entries and a footer after them.
 * Each resume of the screen feeds the view model through a lifecycle collector, and the chip
 * content is built with the view model's select. The shared EnrollmentPrompt object puts a dialog
 * over the tab while it holds a message.
 */
package app.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.EnrollmentItem
import kotlinx.coroutines.flow.map
import org.koin.compose.viewmodel.koinViewModel

/**
 * The library tab: the category chips and the grid of the user's courses and saved items, drawn by
 * the library's row pieces; an entry opens its course page, an ended one shows why.
 */
@Composable
fun LibraryScreen(
    goCourseDetail: (String, String?) -> Unit,
    viewModel: LibraryViewModel = koinViewModel(),
) {
    // Collected only while the screen is at least started, so no state is gathered in the
    // background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Every return to the tab (the screen resumed) loads the library again.
    LaunchedEffect(viewModel, lifecycle) {
        // The flow maps each lifecycle state to whether it is resumed; the effect restarts only
        // when the view model or the lifecycle object changes.
        lifecycle.currentStateFlow.map { it.isAtLeast(Lifecycle.State.RESUMED) }.collect(TrueFlagCollector(viewModel))
    }
    // When the server sent no categories, the row still shows the single All chip, so there is
    // always something to choose.
    val chips = state.categories.ifEmpty { listOf(LibraryState.ALL) }
    val chip = remember(chips, state.selected) { LazyListItemContent(chips, state.selected, viewModel::select) }
    // Rebuilt only when the items or the navigation callback change; the content reports type then
    // id, and these are swapped here into goCourseDetail's id-first order.
    val cell = remember(state.items, goCourseDetail) {
        LazyGridItemContent(state.items) { type, id -> goCourseDetail(id, type) }
    }
    Column(Modifier.fillMaxSize()) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips are keyed by category id, so ids must differ within the list, because lazy
            // layouts refuse a repeated key.
            items(chips.size, key = ListItemMapper({ (it as LibraryCategory).id }, chips)) { index -> chip(this, index) }
        }
        LazyVerticalGrid(
            columns = GridCells.Adaptive(180.dp),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier.fillMaxSize().testTag("library_grid"),
        ) {
            // The loading item appears only while nothing is shown yet, so a reload over existing
            // entries keeps them on screen instead of replacing them.
            if (state.isLoading && state.items.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }, content = LibraryScreenComposables.boxLambda)
            }
            // An error shows across the full width even when older entries are still listed below
            // it.
            state.error?.let { error ->
                item(span = { GridItemSpan(maxLineSpan) }) { AppText(error, color = MaterialTheme.colorScheme.error) }
            }
            // The empty message needs all three: not loading, no error and no entries; a failed
            // first load shows only the error.
            if (!state.isLoading && state.error == null && state.items.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) { AppText("Nothing here yet. Courses you join and items you save show here.") }
            }
            items(
                count = state.items.size,
                key = ListItemMapper({ (it as EnrollmentItem).id }, state.items),
                contentType = IndexedListSelector(NullResultFunction, state.items),
            ) { index -> cell(this, index) }
            item(span = { GridItemSpan(maxLineSpan) }, content = LibraryScreenComposables.footerLambda)
        }
    }
    // The prompt is a single object, so a message set from anywhere shows here; OK and tapping
    // outside both clear it.
    EnrollmentPrompt.message?.let { message ->
        AlertDialog(
            onDismissRequest = EnrollmentPrompt::dismiss,
            confirmButton = { TextButton(onClick = EnrollmentPrompt::dismiss) { Text("OK") } },
            text = { Text(message) },
        )
    }
}

/** One library entry: its picture, title and kind, and whether its access has ended. */
@Composable
internal fun showEnrollmentCard(item: EnrollmentItem, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Card(onClick = onClick, modifier = modifier.testTag("library_item_${item.id}")) {
        ImageView(
            url = item.content?.thumbnail,
            size = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
        )
        Column(Modifier.padding(12.dp)) {
            AppText(
                item.content?.title.orEmpty(),
                style = MaterialTheme.typography.titleSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Turns the template name into a label: "COURSE" becomes "course" then "Course"; a
            // missing content or name gives an empty string.
            val kind = item.content?.templateName?.lowercase()?.replaceFirstChar { it.uppercase() }.orEmpty()
            // Only an explicit false marks access as ended; a null isEnrolled is shown like an
            // enrolled entry.
            AppText(
                if (item.isEnrolled == false) "$kind · access ended" else kind,
                style = MaterialTheme.typography.labelSmall,
                color = if (item.isEnrolled == false) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** A category chip of the library. */
@Composable
internal fun showFilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) }, modifier = Modifier.testTag("library_chip_$label"))
}
