/*
 * Shows a paged course grid beneath a horizontal row of subcategory chips, all driven by a view
 * model's state flow. The screen derives a display phase from the course state. It tracks
 * subcategory switches with a saved selection counter and a transient switching flag, and asks the
 * view model for more items as the grid nears its end. The chip row replaces a shimmer placeholder
 * with the real chips using a slide-and-scale animation that plays once. Selecting a chip must
 * bump the counter before the view model is told, so the grid state, the scroll reset and
 * pagination all restart together.
 */
package app.elberel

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
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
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
import androidx.compose.runtime.rememberCoroutineScope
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
import colors.rememberColorFromHex
import com.selvario.components.button.AppButton
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.SubcategoryItem
import dimens.ScreenHorizontalPadding
import elevation.fabElevation
import elevation.shadowElevation
import errorview.ErrorView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import shimmer.CourseCardShimmer
import shimmer.CourseGridShimmer
import topbar.AppTopBar

/**
 * goSystemBack is passed to the top bar's back action, and goCourseDetail is handed unchanged to
 * each grid cell's content.
 */
@Composable
fun ElbeRelScreen(viewModel: ElbeRelViewModel = koinViewModel(), goCourseDetail: (String, String) -> Unit = { _, _ -> }, goSystemBack: () -> Unit, ) {
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // Saved with its saver so the chip row keeps its horizontal scroll offset across configuration
    // changes.
    val chipListState = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }
    // Saveable, so chips that have already animated do not animate again after the activity is
    // recreated.
    var hasAnimatedChips by rememberSaveable { mutableStateOf(false) }
    val shouldAnimateChips = uiState.subCategories.isNotEmpty() && !hasAnimatedChips

    // The chip entrance animation plays only the first time chips appear.
    LaunchedEffect(shouldAnimateChips) {
        // Setting the flag makes shouldAnimateChips false on the next recomposition. This does not
        // stop the running chip animation, because the chip row's effect is keyed only on its
        // shimmer state and keeps the value it started with.
        if (shouldAnimateChips) {
            hasAnimatedChips = true
        }
    }

    // An error with items already shown does not count as showError, so a failed page load leaves
    // the existing grid in place.
    val courses = uiState.courses
    val showError = courses.hasError && courses.items.isEmpty()
    val showEmpty = !courses.isLoading && !courses.hasError && courses.items.isEmpty()
    val hasContent = courses.items.isNotEmpty()
    // Loading with items already present is not initial loading; that case stays in CONTENT with
    // pagination placeholders.
    val isInitialLoading = courses.isLoading && courses.items.isEmpty()

    // Saveable counter used as a key for the grid state and for the effects below, so each
    // selection yields a new key even when the same chip is chosen twice.
    var selectionCount by rememberSaveable { mutableStateOf(0) }
    // Plain remember, so after recreation the flag starts false and the grid is not held in its
    // shimmer phase.
    var isSwitchingSubCategory by remember { mutableStateOf(false) }
    // A fresh grid state per selection keeps each subcategory's scroll position separate.
    val gridState = rememberSaveable(selectionCount, saver = LazyGridState.Saver) { LazyGridState() }
    var scrollToTopPending by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // The flags are set before the view model call so the next frame already shows the shimmer and
    // pagination is paused.
    val onSubCategorySelected: (SubcategoryItem) -> Unit = { item ->
        selectionCount += 1
        isSwitchingSubCategory = true
        scrollToTopPending = true
        viewModel.onSubCategorySelected(item)
    }

    LaunchedEffect(courses.isLoading, selectionCount) {
        // Runs when loading flips and on each selection (a load that ended before the next frame
        // never shows as loading). The switching flag clears once the new subcategory's load has finished.
        if (isSwitchingSubCategory && !courses.isLoading) {
            // Clearing the flag moves the phase out of SHIMMER and restarts the pagination effect,
            // which is keyed on it.
            isSwitchingSubCategory = false
        }
    }

    // If the new subcategory has no items yet, nothing happens here; the effect reruns when
    // hasContent turns true and performs the pending scroll then.
    LaunchedEffect(selectionCount, hasContent) {
        if (hasContent && scrollToTopPending) {
            gridState.scrollToItem(0)
            scrollToTopPending = false
        }
    }

    // Requests the next page once the last visible item is within four of the end.
    LaunchedEffect(gridState, isSwitchingSubCategory) {
        // Returning early cancels pagination during a switch, so a half-built list cannot trigger
        // loadMore for the previous subcategory.
        if (isSwitchingSubCategory) return@LaunchedEffect
        snapshotFlow {
            // totalItemsCount includes the two pagination placeholders and the bottom spacer, so
            // the four-item threshold counts them too.
            val layoutInfo = gridState.layoutInfo
            val totalItems = layoutInfo.totalItemsCount
            // Worked example: with 20 items and the last visible index at 16, 16 >= 16 emits 20
            // and loads more. With an empty grid there is no visible item, so 0 >= -4 emits 0 and
            // also requests a page.
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()
            // The item count while near the end, else -1: a page that arrives with the end still in
            // view (a wide window shows a whole page) asks for the next one.
            if ((lastVisible?.index ?: 0) >= totalItems - 4) totalItems else -1
        }
            .distinctUntilChanged()
            .collect { nearEndCount ->
                if (nearEndCount >= 0) {
                    // distinctUntilChanged means this fires once per item count near the end.
                    viewModel.loadMore()
                }
            }
    }

    // The title uses categoryName first, then the selected subcategory's name, then the fixed
    // "Courses".
    Scaffold(
        topBar = {
            AppTopBar(
                title = uiState.categoryName ?: uiState.selectedSubCategory?.name ?: "Courses",
                onBack = goSystemBack
            )
        },
        floatingActionButton = {
            if (courses.items.isNotEmpty()) {
                // The jump-to-top button exists only while items exist, and it animates the
                // current subcategory's grid state.
                FloatingActionButton(
                    onClick = { scope.launch { gridState.animateScrollToItem(0) } },
                    elevation = fabElevation()
                ) {
                    Icon(imageVector = Icons.Default.KeyboardArrowUp, contentDescription = null)
                }
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = padding.calculateTopPadding())
        ) {
            // The chip row takes its natural height, and the crossfading grid gets all remaining
            // space through weight.
            Column(modifier = Modifier.fillMaxSize()) {
                SubCategoryChipRow(
                    subCategories = uiState.subCategories,
                    selectedSubCategory = uiState.selectedSubCategory,
                    isLoading = uiState.isLoading,
                    onSubCategorySelected = onSubCategorySelected,
                    listState = chipListState,
                    shouldAnimate = shouldAnimateChips
                )

                // Order matters. A switch in progress shows the shimmer even when the old items,
                // an old error or an empty state would otherwise apply, so stale courses never
                // appear under a new chip.
                val phase = when {
                    isSwitchingSubCategory || isInitialLoading -> CourseGridPhase.SHIMMER
                    showError -> CourseGridPhase.ERROR
                    showEmpty -> CourseGridPhase.EMPTY
                    hasContent -> CourseGridPhase.CONTENT
                    else -> CourseGridPhase.SHIMMER
                }

                // Each phase change fades over 320 ms; the old phase stays composed until the fade
                // ends.
                Crossfade(
                    targetState = phase,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    animationSpec = tween(durationMillis = 320, easing = FastOutSlowInEasing),
                    label = "course_grid_crossfade"
                ) { currentPhase ->
                    when (currentPhase) {
                        CourseGridPhase.SHIMMER -> CourseGridShimmer()
                        // When courses.error is null, a fixed message is shown instead.
                        CourseGridPhase.ERROR -> EmptyElbeRelState(
                            message = courses.error ?: "Failed to load courses",
                            onRetry = viewModel::retry,
                            modifier = Modifier
                                .fillMaxSize()
                                .wrapContentSize(Alignment.Center)
                        )
                        CourseGridPhase.EMPTY -> EmptyElbeRelState(
                            message = "No courses available",
                            onRetry = viewModel::retry,
                            modifier = Modifier
                                .fillMaxSize()
                                .wrapContentSize(Alignment.Center)
                        )
                        // Adaptive cells fit as many 280 dp columns as the width allows. For
                        // example, a 900 dp window minus 32 dp of padding fits three columns once
                        // the 12 dp spacing is included.
                        CourseGridPhase.CONTENT -> LazyVerticalGrid(
                            columns = GridCells.Adaptive(280.dp),
                            modifier = Modifier.fillMaxSize(),
                            state = gridState,
                            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Items without an id fall back to a key built from their position.
                            items(courses.items.size, key = { index -> courses.items[index].id ?: "course_$index" }) { index ->
                                CourseGridItemContent(courses.items, goCourseDetail).invoke(this, index)
                            }
                            // Two placeholder cards sit after the real items while the next page
                            // loads.
                            if (courses.isLoadingMore) {
                                items(2, key = { index -> "pagination_shimmer_$index" }) {
                                    CourseCardShimmer()
                                }
                            }
                            // Spanning the full line keeps the spacer on its own row below the
                            // last cards, whatever the column count.
                            item(key = "bottom_spacer", span = { GridItemSpan(maxLineSpan) }) {
                                Spacer(modifier = Modifier.height(24.dp))
                            }
                        }
                    }
                }
            }

            // This screen-level error is separate from courses.error and overlays the whole
            // content until dismissed.
            uiState.error?.let { error ->
                ErrorView(
                    error = error,
                    onDismiss = { viewModel.clearError() }
                )
            }
        }
    }
}

/**
 * Renders nothing when chips are neither present nor loading. Otherwise it stacks the shimmer and
 * the real row in one box so both can be on screen during the hand-over.
 */
@Composable
private fun SubCategoryChipRow(
    subCategories: List<SubcategoryItem>,
    selectedSubCategory: SubcategoryItem?,
    isLoading: Boolean,
    onSubCategorySelected: (SubcategoryItem) -> Unit,
    listState: LazyListState,
    shouldAnimate: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val showShimmer = isLoading && subCategories.isEmpty()
    if (!showShimmer && subCategories.isEmpty()) {
        return
    }

    var shimmerVisible by remember { mutableStateOf(showShimmer) }
    var chipsVisible by remember { mutableStateOf(!showShimmer) }
    // Both progress values run from 0 to 1. When chips are present at first composition, both
    // start at 1, so the chips appear in place with no animation.
    val shimmerExit = remember { Animatable(if (!showShimmer) 1f else 0f) }
    val chipsEnter = remember { Animatable(if (!showShimmer) 1f else 0f) }

    // Swaps the shimmer placeholder for the real chips once they have loaded.
    LaunchedEffect(showShimmer) {
        // The chipsVisible guard limits the hand-over to the first time chips arrive; a later
        // return to shimmer does not repeat it.
        if (!showShimmer && !chipsVisible) {
            chipsVisible = true
            if (shouldAnimate && shimmerVisible) {
                // coroutineScope suspends until both animations finish, so the shimmer is removed
                // only after it has left.
                coroutineScope {
                    launch { shimmerExit.animateTo(1f) }
                    launch { chipsEnter.animateTo(1f) }
                }
            } else {
                // Without animation, both values jump to their final state in the same pass.
                shimmerExit.snapTo(1f)
                chipsEnter.snapTo(1f)
            }
            shimmerVisible = false
        }
    }

    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        val widthPx = with(LocalDensity.current) { maxWidth.toPx() }

        if (shimmerVisible) {
            ShimmerChipRow(
                modifier = Modifier.graphicsLayer {
                    val progress = shimmerExit.value
                    // Worked example: at progress 0.5 the shimmer moves left by half the width and
                    // shrinks to 0.55, pinned at its left edge.
                    translationX = -progress * widthPx
                    val scale = 1f - 0.9f * progress
                    scaleX = scale
                    scaleY = scale
                    transformOrigin = TransformOrigin(0f, 0.5f)
                }
            )
        }

        if (chipsVisible) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 10.dp)
                    .graphicsLayer {
                        val progress = chipsEnter.value
                        // At progress 0 the chips sit one full width to the right at 1.4 scale; at
                        // 0.5 they sit half a width right at 1.2; at 1 they are in place at 1.0,
                        // pinned at their right edge.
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
                // A chip with a null id is keyed "all", matching the "All" label shown for a
                // nameless chip.
                items(subCategories.size, key = { index -> subCategories[index].id ?: "all" }) { index ->
                    SubcategoryItemContent(subCategories, selectedSubCategory, onSubCategorySelected).invoke(this, index)
                }
            }
        }
    }
}

/**
 * Selection drives three spring animations — fill, text color and border width — so toggling a
 * chip blends instead of jumping.
 */
@Composable
internal fun SubCategoryChip(
    subcategory: SubcategoryItem,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val accentColor = rememberColorFromHex(MaterialTheme.colorScheme.primary, subcategory.colorHex)
    // The spec is remembered once and shared by both color animations so they move at the same
    // rate.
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
    // The border shrinks from 1 dp to 0 dp when selected; the stroke is dropped only once the
    // animated width reaches zero.
    val borderWidth by animateDpAsState(
        targetValue = if (isSelected) 0.dp else 1.dp,
        animationSpec = spring(stiffness = 400f),
        label = "border"
    )

    Surface(
        modifier = modifier
            .height(34.dp)
            .clip(CircleShape)
            .clickable(onClick = onClick),
        shape = CircleShape,
        color = containerColor,
        shadowElevation = shadowElevation(if (isSelected) 2.dp else 0.dp),
        border = if (borderWidth > 0.dp) BorderStroke(borderWidth, accentColor.copy(alpha = 0.25f)) else null
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is drawn when either URL is non-empty; iconUrl wins unless it is empty, and
            // then imageUrl is used.
            if (!subcategory.iconUrl.isNullOrEmpty() || !subcategory.imageUrl.isNullOrEmpty()) {
                ImageView(
                    url = subcategory.iconUrl?.takeIf { it.isNotEmpty() } ?: subcategory.imageUrl ?: "",
                    modifier = Modifier
                        .size(18.dp)
                        .clip(CircleShape)
                )
            }
            AppText(
                text = subcategory.name ?: "All",
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium
                ),
                color = contentColor
            )
        }
    }
}

@Composable
private fun ShimmerChipRow(modifier: Modifier = Modifier) {
    // All six placeholder chips read one shared infinite transition, so their highlights sweep in
    // step, restarting every 1400 ms.
    val transition = rememberInfiniteTransition(label = "chip_shimmer")
    val shimmerProgress = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1400, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer_progress"
    )
    // Fixed widths give the placeholder row an uneven, chip-like look independent of the real
    // data.
    val chipWidths = remember { listOf(64.dp, 96.dp, 78.dp, 110.dp, 70.dp, 88.dp) }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        chipWidths.forEach { width ->
            ShimmerChip(width = width, shimmerProgress = shimmerProgress)
        }
    }
}

@Composable
private fun ShimmerChip(width: Dp, shimmerProgress: State<Float>, modifier: Modifier = Modifier) {
    val baseColor = MaterialTheme.colorScheme.onSurfaceVariant
    // The three shades are recomputed only when the theme color changes.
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
        // The band width is cached per size. Progress is read inside onDrawBehind, so each
        // animation frame only redraws and does not recompose.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawWithCache {
                    // The highlight band sweeps from fully left of the chip to fully right of it.
                    val bandWidth = size.width * 0.6f
                    onDrawBehind {
                        val progress = shimmerProgress.value
                        // Worked example: for a 100 px chip the band is 60 px. At progress 0 it
                        // spans -60 to 0, just left of the chip; at progress 1 it starts at 160,
                        // past the right edge.
                        val startX = -bandWidth + progress * (size.width + bandWidth * 2)
                        drawRect(
                            brush = Brush.linearGradient(
                                colors = listOf(Color.Transparent, highlightColor, Color.Transparent),
                                start = Offset(startX, 0f),
                                end = Offset(startX + bandWidth, size.height)
                            )
                        )
                    }
                }
        )
    }
}

/**
 * Used for both the error and the empty phase; in each case the button calls the same retry
 * callback.
 */
@Composable
private fun EmptyElbeRelState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(horizontal = ScreenHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppText(
            text = message,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        )
        AppButton(text = "Retry", onClick = onRetry)
    }
}
