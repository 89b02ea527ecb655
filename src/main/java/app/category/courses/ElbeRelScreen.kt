/*
 * Renders a category's course listing: a row of subcategory chips above a paged grid of course
 * cards, both driven by the view model's paging state. The screen turns the courses state into one
 * grid phase and crossfades between shimmer placeholders, a retry panel and the grid. Picking a
 * chip bumps a counter that replaces the grid state, sets a switching flag that shows the shimmer
 * and pauses paging, and queues a scroll to the top for when the new items arrive. Scrolling near
 * the end of the grid calls loadMore. The chip row animates once, from a shimmer row into the real
 * chips, and keeps its scroll in a list state held by the screen.
 */
package app.category.courses

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.button.SButton
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.text.STextView
import com.selvario.models.SubcategoryItem
import org.koin.compose.viewmodel.koinViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import app.dashboard.component.CourseCard
import app.dashboard.component.ShimmerCourseCard
import app.dashboard.component.ShimmerCourseGrid
import app.errordialog.ErrorDialog
import components.modifiers.sClickable
import app.style.SizeTokens
import app.themecolor.rememberThemeColor
import app.topbar.CategoryTopBar

/**
 * Collects the paging state and sends chip selection, paging and retry back to the view model;
 * goCourseDetail goes unchanged to every CourseCard and goSystemBack to the top bar.
 */
@Composable
fun ElbeRelScreen(
    viewModel: ElbeRelViewModel = koinViewModel(),
    goCourseDetail: (String, String?) -> Unit = { _, _ -> },
    goSystemBack: () -> Unit
) {
    val uiState by viewModel.pagingState.collectAsStateWithLifecycle()
    // Saved with LazyListState.Saver, so the chip row keeps its scroll offset across configuration
    // change and state restoration.
    val subCategoryListState = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }
    // Saveable, so a rotation after the first arrival does not replay the chip entrance.
    var chipsAnimated by rememberSaveable { mutableStateOf(false) }
    // True only in the compositions between subcategories first becoming non-empty and the effect
    // below flipping chipsAnimated; after that it stays false for the rest of this saved state.
    val shouldAnimateChips = uiState.subCategories.isNotEmpty() && !chipsAnimated

    // The chip entrance animation runs only the first time subcategories arrive
    LaunchedEffect(shouldAnimateChips) {
        if (shouldAnimateChips) {
            chipsAnimated = true
        }
    }

    val coursesState = uiState.courses
    // A failed page while items are already shown does not count as an error, so the existing grid
    // stays visible.
    val isError = coursesState.isError && coursesState.items.isEmpty()
    // Empty means a finished, successful load with no items; a list that is loading or failed
    // never counts as empty.
    val isEmpty = !coursesState.isLoading && !coursesState.isError && coursesState.items.isEmpty()
    val hasContent = coursesState.items.isNotEmpty()
    val isInitialLoading = coursesState.isLoading && coursesState.items.isEmpty()

    // Used only as a key: each increment makes rememberSaveable below build a new LazyGridState,
    // which starts at offset zero.
    var selectionCount by rememberSaveable { mutableStateOf(0) }
    // Plain remember, so after recreation a switch in progress is forgotten and the flag starts
    // false.
    var isSwitchingSubCategory by remember { mutableStateOf(false) }
    // A fresh grid state for every subcategory selection
    val gridState = rememberSaveable(selectionCount, saver = LazyGridState.Saver) { LazyGridState() }
    var scrollToTopPending by remember { mutableStateOf(false) }

    // All three flags are set before the view model call, so the same recomposition already shows
    // the shimmer and stops the paging effect from requesting pages for the old list.
    val onSubCategorySelected: (SubcategoryItem) -> Unit = { item ->
        selectionCount += 1
        isSwitchingSubCategory = true
        scrollToTopPending = true
        viewModel.selectSubCategory(item)
    }

    // Keyed on isLoading, so the switching flag clears only when a load for the new subcategory
    // finishes and isLoading flips back to false.
    LaunchedEffect(coursesState.isLoading) {
        if (isSwitchingSubCategory && !coursesState.isLoading) {
            isSwitchingSubCategory = false
        }
    }

    // Reruns on each new selection and whenever content appears or disappears; the pending flag is
    // cleared only after scrollToItem returns, so an interrupted scroll is tried again on the next
    // key change.
    LaunchedEffect(selectionCount, hasContent) {
        if (hasContent && scrollToTopPending) {
            gridState.scrollToItem(0)
            scrollToTopPending = false
        }
    }

    // Requests the next page when the last visible item is close to the end
    LaunchedEffect(gridState, isSwitchingSubCategory) {
        // While switching, no collector runs; the effect restarts when the flag clears or
        // gridState is replaced, so paging always watches the current grid.
        if (isSwitchingSubCategory) {
            return@LaunchedEffect
        }
        // snapshotFlow re-reads this block whenever the grid's layout info changes, such as on
        // scroll or a change in the item count.
        snapshotFlow {
            val layoutInfo = gridState.layoutInfo
            val totalItems = layoutInfo.totalItemsCount
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // The count includes the two pagination shimmers and the bottom spacer; with 20 items
            // and the last visible index at 16, 16 >= 16 gives true.
            lastVisibleIndex >= totalItems - 4
        }
            .distinctUntilChanged()
            .collect { nearEnd ->
                if (nearEnd) {
                    viewModel.loadMore()
                }
            }
    }

    Scaffold(
        topBar = {
            CategoryTopBar(
                title = viewModel.categoryName()
                    ?: uiState.selectedSubCategory?.name
                    ?: "Courses",
                onBack = goSystemBack
            )
        },
        floatingActionButton = {
            if (coursesState.items.isNotEmpty()) {
                FloatingActionButton(onClick = {}) {
                    Icon(imageVector = Icons.Default.Search, contentDescription = null)
                }
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = padding.calculateTopPadding())
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                SubCategoryChipRow(
                    subCategories = uiState.subCategories,
                    selectedSubCategory = uiState.selectedSubCategory,
                    isLoading = uiState.isLoading,
                    onSubCategorySelected = onSubCategorySelected,
                    listState = subCategoryListState,
                    shouldAnimate = shouldAnimateChips
                )
                // Branch order matters: a subcategory switch shows the shimmer even when old items
                // or an error are still present. For example, no items, not loading and no error
                // gives EMPTY.
                val phase = when {
                    isSwitchingSubCategory || isInitialLoading -> CourseGridPhase.SHIMMER
                    isError -> CourseGridPhase.ERROR
                    isEmpty -> CourseGridPhase.EMPTY
                    hasContent -> CourseGridPhase.CONTENT
                    else -> CourseGridPhase.SHIMMER
                }
                // Crossfade keys its content on the phase, so the grid is disposed and rebuilt
                // when the phase leaves CONTENT and later returns; weight(1f) gives the grid all
                // the height under the chips.
                Crossfade(
                    targetState = phase,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    animationSpec = tween(durationMillis = 320, easing = FastOutSlowInEasing),
                    label = "course_grid_crossfade"
                ) { gridPhase ->
                    when (gridPhase) {
                        CourseGridPhase.SHIMMER -> {
                            ShimmerCourseGrid()
                        }

                        CourseGridPhase.ERROR -> {
                            // Shows the view model's message when there is one; both the error and
                            // empty panels retry through reload.
                            EmptyElbeRelState(
                                message = coursesState.errorMessage ?: "Failed to load courses",
                                onRetry = viewModel::reload,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .wrapContentSize(Alignment.Center)
                            )
                        }

                        CourseGridPhase.EMPTY -> {
                            EmptyElbeRelState(
                                message = "No courses available",
                                onRetry = viewModel::reload,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .wrapContentSize(Alignment.Center)
                            )
                        }

                        CourseGridPhase.CONTENT -> {
                            // Column count is the available width plus spacing divided by 280dp
                            // plus spacing: at 700dp, (668 + 12) / 292 gives 2 columns of 328dp,
                            // and at 600dp only 1.
                            LazyVerticalGrid(
                                columns = GridCells.Adaptive(280.dp),
                                modifier = Modifier.fillMaxSize(),
                                state = gridState,
                                contentPadding = PaddingValues(
                                    start = 16.dp,
                                    top = 8.dp,
                                    end = 16.dp,
                                    bottom = 24.dp
                                ),
                                verticalArrangement = Arrangement.spacedBy(16.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                items(
                                    coursesState.items,
                                    key = { course -> course.id ?: "course_${coursesState.items.indexOf(course)}" }
                                ) { course ->
                                    CourseCard(
                                        course = course,
                                        onClick = goCourseDetail
                                    )
                                }
                                // Two placeholder cards sit at the end while the next page loads;
                                // they also raise the item count used by the near-end check.
                                if (coursesState.isLoadingMore) {
                                    items(2, key = { index -> "pagination_shimmer_$index" }) {
                                        ShimmerCourseCard()
                                    }
                                }
                                // Spans every column through maxLineSpan, so it fills a row of its
                                // own below the last cards.
                                item(key = "bottom_spacer", span = { GridItemSpan(maxLineSpan) }) {
                                    Spacer(modifier = Modifier.height(24.dp))
                                }
                            }
                        }
                    }
                }
            }
            // Drawn after the Column inside the Box, so the dialog sits above the chips and grid;
            // its action reloads.
            uiState.error?.let { error ->
                ErrorDialog(error, { viewModel.reload() })
            }
        }
    }
}

/**
 * Shows the shimmer row while subcategories are loading, then plays a single hand-off in which the
 * shimmer leaves to the left and the chips arrive from the right, or jumps straight to the chips.
 */
@Composable
private fun SubCategoryChipRow(
    subCategories: List<SubcategoryItem>,
    selectedSubCategory: SubcategoryItem?,
    isLoading: Boolean,
    onSubCategorySelected: (SubcategoryItem) -> Unit,
    listState: LazyListState,
    shouldAnimate: Boolean = false,
    modifier: Modifier = Modifier
) {
    val showShimmer = isLoading && subCategories.isEmpty()
    // With loading finished and no subcategories, nothing is drawn, not even the space the row
    // would take.
    if (!showShimmer && subCategories.isEmpty()) {
        return
    }

    // All four values are remembered from the first composition: if chips are present at once,
    // hasAnimated is true and both animatables start at 1, so no animation runs.
    var shimmerVisible by remember { mutableStateOf(showShimmer) }
    var hasAnimated by remember { mutableStateOf(!showShimmer) }
    val shimmerExit = remember { Animatable(if (!showShimmer) 1f else 0f) }
    val chipsEnter = remember { Animatable(if (!showShimmer) 1f else 0f) }

    // Once loading ends, the shimmer slides out and the chips slide in (or jump there without animation)
    LaunchedEffect(showShimmer) {
        // Runs only on the first change from shimmer to chips; later loads that bring back the
        // shimmer condition do not replay it.
        if (showShimmer || hasAnimated) {
            return@LaunchedEffect
        }
        hasAnimated = true
        // The two animations run in parallel, and coroutineScope returns only when both finish, so
        // the shimmer is removed only after it has fully left.
        if (shouldAnimate && shimmerVisible) {
            coroutineScope {
                launch { shimmerExit.animateTo(1f) }
                launch { chipsEnter.animateTo(1f) }
            }
        } else {
            shimmerExit.snapTo(1f)
            chipsEnter.snapTo(1f)
        }
        shimmerVisible = false
    }

    BoxWithConstraints(
        modifier = modifier.fillMaxWidth()
    ) {
        // Container width in pixels, used so each slide moves exactly one row width.
        val widthPx = LocalDensity.current.run { maxWidth.toPx() }
        if (shimmerVisible) {
            ShimmerChipRow(
                modifier = Modifier.graphicsLayer {
                    val progress = shimmerExit.value
                    // At progress 0.5 the shimmer moves left by half the width and scales to 0.55,
                    // shrinking toward its left-middle edge.
                    translationX = -progress * widthPx
                    val scale = 1f - 0.9f * progress
                    scaleX = scale
                    scaleY = scale
                    transformOrigin = TransformOrigin(0f, 0.5f)
                }
            )
        }
        // Chips are composed only after the hand-off starts, so they never render under the
        // shimmer before loading ends.
        if (hasAnimated) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 10.dp)
                    .graphicsLayer {
                        val progress = chipsEnter.value
                        // At progress 0 the chips sit one full width to the right at scale 1.4; at
                        // 1 they are in place at scale 1, anchored at the right-middle edge.
                        translationX = (1f - progress) * widthPx
                        val scale = 1.4f - (1.4f - 1f) * progress
                        scaleX = scale
                        scaleY = scale
                        transformOrigin = TransformOrigin(1f, 0.5f)
                    },
                state = listState,
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                itemsIndexed(
                    items = subCategories,
                    key = { _, subCategory -> subCategory.id ?: "all" }
                ) { _, subCategory ->
                    SubCategoryChip(
                        item = subCategory,
                        isSelected = subCategory.id == selectedSubCategory?.id,
                        onClick = { onSubCategorySelected(subCategory) },
                    )
                }
            }
        }
    }
}

/**
 * Pill-shaped chip whose fill, text color and border animate between the selected and unselected
 * looks with springs of stiffness 400.
 */
@Composable
private fun SubCategoryChip(
    item: SubcategoryItem,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val accentColor = rememberThemeColor(MaterialTheme.colorScheme.primary, item.color)
    // One spring spec is remembered and shared by both color animations, so they move together.
    val colorSpec = remember { spring<Color>(stiffness = 400f) }
    val containerColor by animateColorAsState(
        targetValue = if (isSelected) accentColor else accentColor.copy(alpha = 0.08f),
        animationSpec = colorSpec,
        label = "container"
    )
    val contentColor by animateColorAsState(
        targetValue = if (isSelected) Color.White else accentColor,
        animationSpec = colorSpec,
        label = "content"
    )
    val borderWidth by animateDpAsState(
        targetValue = if (isSelected) 0.dp else 1.dp,
        animationSpec = spring(stiffness = 400f),
        label = "border"
    )
    Surface(
        modifier = modifier
            .height(34.dp)
            .clip(CircleShape)
            .sClickable(onClick = onClick),
        shape = CircleShape,
        color = containerColor,
        shadowElevation = if (isSelected) 2.dp else 0.dp,
        border = if (borderWidth > 0.dp) BorderStroke(borderWidth, accentColor.copy(alpha = 0.25f)) else null
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon shows if either URL is non-empty, and the icon URL wins over the image URL
            // when both are set.
            if (!item.iconUrl.isNullOrEmpty() || !item.imageUrl.isNullOrEmpty()) {
                SImageViewAsync(
                    item.iconUrl?.takeIf { it.isNotEmpty() } ?: item.imageUrl ?: "",
                    Modifier
                        .size(18.dp)
                        .clip(CircleShape)
                )
            }
            STextView(
                text = item.name ?: "All",
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = if (isSelected) FontWeight.Black else FontWeight.Bold
                ),
                color = contentColor
            )
        }
    }
}

/**
 * One infinite transition drives all six chips, so their highlights sweep together; each pass
 * takes 1400ms and restarts from the left.
 */
@Composable
private fun ShimmerChipRow(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "chip_shimmer")
    // The State itself is passed on, not its value, so the progress is read in the draw phase and
    // a new frame does not recompose the chips.
    val shimmerProgress = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1400, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer_progress"
    )
    // Fixed widths for the placeholder chips, remembered so they do not change between
    // recompositions.
    val widths = remember { listOf(64.dp, 96.dp, 78.dp, 110.dp, 70.dp, 88.dp) }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        widths.forEach { width ->
            ShimmerChip(
                width = width,
                shimmerProgress = shimmerProgress
            )
        }
    }
}

@Composable
private fun ShimmerChip(
    width: Dp,
    shimmerProgress: State<Float>,
    modifier: Modifier = Modifier
) {
    val baseColor = MaterialTheme.colorScheme.onSurfaceVariant
    // The tints are recomputed only when the theme color changes; the container and border match
    // the alphas of an unselected SubCategoryChip.
    val containerColor = remember(baseColor) { baseColor.copy(alpha = 0.08f) }
    val borderColor = remember(baseColor) { baseColor.copy(alpha = 0.25f) }
    val highlightColor = remember(baseColor) { baseColor.copy(alpha = 0.14f) }
    Surface(
        modifier = modifier
            .height(34.dp)
            .width(width)
            .clip(CircleShape),
        shape = CircleShape,
        color = containerColor,
        border = BorderStroke(1.dp, borderColor)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawWithCache {
                    // Computed in the cache block, so it is rebuilt only when the chip size
                    // changes; the band is 60% of the chip width.
                    val shimmerWidth = size.width * 0.6f
                    onDrawBehind {
                        val progress = shimmerProgress.value
                        // The highlight band travels from fully left of the chip to fully right of it
                        val startX = -shimmerWidth + progress * (size.width + shimmerWidth * 2)
                        // For a 100px chip the band is 60px: at progress 0 it starts at -60, and
                        // at progress 1 at 160, so the whole band ends past the right edge; the
                        // gradient runs diagonally across the band.
                        drawRect(
                            brush = Brush.linearGradient(
                                colors = listOf(Color.Transparent, highlightColor, Color.Transparent),
                                start = Offset(startX, 0f),
                                end = Offset(startX + shimmerWidth, size.height)
                            )
                        )
                    }
                }
        )
    }
}

/**
 * Shared by the error and empty phases: a dimmed message above a Retry button that calls onRetry.
 */
@Composable
private fun EmptyElbeRelState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .padding(horizontal = SizeTokens.responsivePadding),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        STextView(
            text = message,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        )
        SButton(
            text = "Retry",
            onClick = onRetry
        )
    }
}
