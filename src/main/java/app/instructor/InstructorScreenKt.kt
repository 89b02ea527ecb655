/*
 * Renders the instructor screen from the view model's UI state. It shows a loading spinner, the
 * content, or an empty state with retry, and lays an error dialog on top of any of them. View
 * model events are collected for the screen's lifetime and turned into navigation by
 * InstructorEventCollector. Below 600dp of width, a single list starts with a hero header, and
 * scrolling past it fades a floating back button out and a top bar in. Wider screens show a fixed
 * top bar, a side panel and a course list. Both layouts build the course section through
 * instructorCourseItems.
 */
package app.instructor

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.components.progress.LoadingComponent
import app.components.themecolor.rememberThemeColor
import app.topbar.TopBar
import app.dialog.ErrorDialog
import app.instructor.components.InstructorBio
import app.instructor.components.InstructorHeroHeader
import app.instructor.components.InstructorSidePanel
import app.instructor.components.InstructorStatsRow
import instructor.sidepanel.InstructorCourseCard
import app.resources.Res
import app.resources.instructor_courses_title
import app.resources.instructor_empty_message
import app.resources.retry
import app.style.SizeTokens
import app.analytics.TrackScreen
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.STextView
import com.selvario.models.ScreenName
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun InstructorScreen(
    viewModel: ChapterBookmarkViewModel = koinViewModel(),
    goCourseDetail: (String, String?) -> Unit = { _, _ -> },
    goSystemBack: () -> Unit = {}
) {
    TrackScreen(ScreenName.INSTRUCTOR, viewModel.analytics)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so collection starts once and is not restarted by recomposition. The
    // collector keeps the callbacks passed in at the first composition.
    LaunchedEffect(Unit) {
        viewModel.events.collect(InstructorEventCollector(goSystemBack, goCourseDetail))
    }

    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        when {
            // The spinner shows only before any data exists, so a reload that already has data
            // keeps showing the content.
            uiState.isLoading && uiState.data == null -> {
                LoadingComponent(Modifier.align(Alignment.Center))
            }
            // Data takes priority over the loading flag. Both layouts rely on this branch and
            // unwrap data with !!.
            uiState.data != null -> {
                BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                    // The available width picks the layout, so the layout can change on rotation
                    // or window resize.
                    if (maxWidth >= expandedWidthThreshold) {
                        InstructorExpandedLayout(uiState, viewModel::onCourseClick, goSystemBack)
                    } else {
                        InstructorCompactLayout(uiState, viewModel::onCourseClick, goSystemBack, maxHeight)
                    }
                }
            }
            else -> {
                EmptyInstructorState(
                    onRetry = { viewModel.triggerRetry() },
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }

        // Drawn after the branch above, so the dialog sits over whichever state is showing.
        // Dismissing it asks for a refresh instead of only hiding it.
        uiState.error?.let { error ->
            ErrorDialog(
                errorData = error,
                onDismiss = { viewModel.triggerRefresh() }
            )
        }
    }
}

@Composable
private fun InstructorCompactLayout(
    uiState: InstructorUiState,
    onCourseClick: (String) -> Unit,
    goSystemBack: () -> Unit,
    availableHeight: Dp
) {
    val response = uiState.data
    val instructor = response?.instructor
    val themeColor = rememberThemeColor(
        MaterialTheme.colorScheme.onBackground,
        uiState.lightThemeColor,
        uiState.darkThemeColor
    )
    // The hero takes 55% of the height, kept between 220dp and 440dp. For example, 700dp gives
    // 385dp, 300dp gives 165dp raised to 220dp, and 1000dp gives 550dp capped at 440dp.
    val heroHeight = remember(availableHeight) {
        minOf(440.dp, availableHeight * 0.55f).coerceAtLeast(220.dp)
    }

    val scrollState = rememberLazyListState()
    val density = LocalDensity.current
    // Scroll offsets come in pixels, so the hero height is converted once per height or density
    // change.
    val heroHeightPx = remember(heroHeight, density) {
        with(density) { heroHeight.toPx() }
    }
    // derivedStateOf lets readers recompose only when the fraction changes, not on every scrolled
    // pixel.
    val heroAlpha by remember {
        derivedStateOf { computeAlphaFraction(scrollState, heroHeightPx) }
    }
    // The back button stays enabled until 90% of the hero progress.
    val showBackButton by remember {
        derivedStateOf { heroAlpha < 0.9f }
    }
    // The top bar is composed from 10% of the hero progress, so between 0.1 and 0.9 both controls
    // exist while they cross-fade.
    val showTopBar by remember {
        derivedStateOf { heroAlpha > 0.1f }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = scrollState,
        contentPadding = PaddingValues(bottom = 32.dp)
    ) {
        // The offset is passed as a lambda, so the header reads the scroll position itself when it
        // needs it.
        item(key = "hero") {
            InstructorHeroHeader(
                instructor?.name ?: "",
                instructor?.title,
                instructor?.imageUrl,
                heroHeight,
                { resolveOffset(scrollState) }
            )
        }

        // Safe to unwrap because this layout is only called from the branch where data is
        // non-null.
        item(key = "stats") {
            InstructorStatsRow(
                response = uiState.data!!,
                textColor = themeColor,
                modifier = Modifier.padding(horizontal = SizeTokens.spacingSmall, vertical = 20.dp)
            )
        }

        // The bio row is added only when a description exists, so there is no empty gap.
        uiState.data?.description?.let { bio ->
            item(key = "bio") {
                InstructorBio(
                    bio = bio,
                    textColor = themeColor,
                    modifier = Modifier.padding(horizontal = SizeTokens.spacingSmall)
                )
            }
        }

        instructorCourseItems(uiState, instructor?.name ?: "", themeColor, onCourseClick)
    }

    // Declared after the list in the same stacking parent, so it floats over the content. Its
    // alpha is the eased inverse of hero progress: 1 at the top, 0 once the hero is gone.
    Box(
        modifier = Modifier
            .statusBarsPadding()
            .padding(start = 8.dp, top = 8.dp)
            .graphicsLayer { alpha = LinearOutSlowInEasing.transform(1f - heroAlpha) }
            .size(44.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.35f))
    ) {
        // Disabling the button near full fade keeps an almost invisible button from catching taps.
        IconButton(
            onClick = goSystemBack,
            enabled = showBackButton
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = Color.White,
                modifier = Modifier.size(20.dp)
            )
        }
    }

    // The top bar backdrop becomes opaque as the hero scrolls away, so list content does not show
    // through the bar.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer { alpha = LinearOutSlowInEasing.transform(heroAlpha) }
            .background(MaterialTheme.colorScheme.background)
    ) {
        if (showTopBar) {
            TopBar(
                title = instructor?.name ?: "",
                goSystemBack = goSystemBack
            )
        }
    }
}

@Composable
private fun InstructorExpandedLayout(
    uiState: InstructorUiState,
    onCourseClick: (String) -> Unit,
    goSystemBack: () -> Unit
) {
    val response = uiState.data
    val instructor = response?.instructor
    val themeColor = rememberThemeColor(
        MaterialTheme.colorScheme.onBackground,
        uiState.lightThemeColor,
        uiState.darkThemeColor
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopBar(
            title = instructor?.name ?: "",
            goSystemBack = goSystemBack
        )

        Row(
            modifier = Modifier.fillMaxSize()
        ) {
            // The side panel has a fixed width of 340dp. The divider and the course list share the
            // rest, with the list taking all remaining width through its weight.
            InstructorSidePanel(
                instructorData = uiState.data!!,
                textColor = themeColor,
                modifier = Modifier
                    .width(340.dp)
                    .fillMaxHeight()
            )

            VerticalDivider(
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f)
            )

            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                contentPadding = PaddingValues(bottom = 32.dp)
            ) {
                // The wider layout indents courses by 24dp instead of the default small spacing.
                instructorCourseItems(uiState, instructor?.name ?: "", themeColor, onCourseClick, 24.dp)
            }
        }
    }
}

/**
 * Adds a header and one card per course to any lazy list. A null horizontalPadding falls back to
 * SizeTokens.spacingSmall.
 */
private fun LazyListScope.instructorCourseItems(
    uiState: InstructorUiState,
    instructorName: String,
    themeColor: Color,
    onCourseClick: (String) -> Unit,
    horizontalPadding: Dp? = null
) {
    // An empty course list also drops the header, so no "0 courses" title appears.
    if (uiState.courses.isEmpty()) return

    item(key = "courses_header") {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The title is formatted with the instructor's name and the number of courses.
            STextView(
                text = stringResource(Res.string.instructor_courses_title, instructorName, uiState.courses.size),
                modifier = Modifier.padding(
                    horizontal = horizontalPadding ?: SizeTokens.spacingSmall,
                    vertical = 16.dp
                ),
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W900),
                color = themeColor
            )
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = horizontalPadding ?: SizeTokens.spacingSmall),
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
            )
        }
    }

    // Lazy list keys must be unique, so two courses with the same id would collide. A course
    // without an id is keyed by its place in the list.
    itemsIndexed(
        items = uiState.courses,
        key = { index, course -> "course_${course.id ?: "null_$index"}" }
    ) { _, course ->
        InstructorCourseCard(
            course,
            uiState.courseCardPrimaryText,
            uiState.courseCardSecondaryText,
            { course.id?.let { onCourseClick(it) } },
            Modifier.padding(horizontal = horizontalPadding ?: SizeTokens.spacingSmall, vertical = 8.dp)
        )
    }
}

@Composable
private fun EmptyInstructorState(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(horizontal = SizeTokens.spacingSmall),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The empty state only offers retry, which calls triggerRetry on the view model.
        STextView(
            text = stringResource(Res.string.instructor_empty_message),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f)
        )
        SecondaryButton(
            text = stringResource(Res.string.retry),
            onClick = onRetry
        )
    }
}

/**
 * Widths of 600dp and above use the side-by-side layout.
 */
private val expandedWidthThreshold = 600.dp

// Scroll progress through the hero header; 1 once the hero has scrolled out of view.
private fun computeAlphaFraction(scrollState: LazyListState, heroHeightPx: Float): Float {
    // Progress reaches 1 after scrolling 60% of the hero height. For example, with a 1000px hero
    // the divisor is 600px, so an offset of 300px gives 0.5 and 600px or more gives 1.
    return if (scrollState.firstVisibleItemIndex > 0) {
        1f
    } else {
        (scrollState.firstVisibleItemScrollOffset / (heroHeightPx * 0.6f)).coerceIn(0f, 1f)
    }
}

// Scroll offset of the hero item while it is still the first visible item.
private fun resolveOffset(scrollState: LazyListState): Int {
    // Returns 0 once a later item is first, which keeps the header's offset from growing with
    // other items' offsets.
    return if (scrollState.firstVisibleItemIndex == 0) scrollState.firstVisibleItemScrollOffset else 0
}
