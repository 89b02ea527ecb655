/*
 * Renders the course or package detail page from the view model's UI state, showing a loader, the
 * content list, or an empty state with a retry. The collected uiState drives every branch, and a
 * LaunchedEffect keyed on the purchase flag triggers loading. A second effect hands the navigation
 * callbacks to the view model once. Pricing plans found in the contents feed a saveable
 * selected-plan id, which is shared by the content's plan picker and the sliding bottom enroll
 * bar. The preview player overlay is drawn last, and its open flag also hides the bottom bar.
 */
package app.coursedetails

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import com.selvario.models.ContentType
import com.selvario.models.CourseType
import com.selvario.models.ScreenName
import app.analytics.TrackScreen
import app.components.progress.LoadingComponent
import app.components.themecolor.rememberThemeColor
import fI.CenterAlignedAppBar
import errors.ErrorDialog
import app.coursedetails.components.CourseDetailBottomBar
import app.coursedetails.components.CourseDetailContent
import app.coursedetails.components.EmptyCourseDetailState

/**
 * Every navigation callback defaults to a no-op, so the screen composes without wiring;
 * isPurchased stays null when no payment result was passed in.
 */
@Composable
fun CourseDetailScreen(
    isPurchased: Boolean? = null,
    viewModel: CourseDetailViewModel = koinViewModel(),
    goPdfViewer: (String, String, String?) -> Unit = { _, _, _ -> },
    goVideoViewer: (String, String) -> Unit = { _, _ -> },
    goTestInstruction: (String, String, String) -> Unit = { _, _, _ -> },
    onEnrollClick: (String) -> Unit = {},
    goInstructorScreen: (String) -> Unit = {},
    goPaymentScreen: (String, String, String) -> Unit = { _, _, _ -> },
    goCourseDetail: (String, String) -> Unit = { _, _ -> },
    goHtmlViewerScreen: (String, String) -> Unit = { _, _ -> },
    goSystemBack: () -> Unit = {}
) {
    // courseId is nullable here, as the enroll callback below shows by guarding it with let.
    TrackScreen(ScreenName.COURSE_DETAIL, viewModel.courseId)

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Runs whenever isPurchased changes, and once on first composition.
    LaunchedEffect(isPurchased) {
        // A payment result (true) loads the page again; otherwise the page loads once.
        with(BooleanTrueCallbackLambda(isPurchased, viewModel)) { invoke() }
        // Null and false both reach this plain load; with true it is skipped, so only the call
        // above acts on a payment result.
        if (isPurchased != true) viewModel.load()
    }

    // Routes the view model's navigation events to the screen callbacks
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this starts once and keeps the lambdas captured at first composition;
        // lambdas passed on later recompositions are not seen here.
        viewModel.handleNavigation(
            goSystemBack,
            goVideoViewer,
            goPdfViewer,
            goPaymentScreen,
            goTestInstruction,
            goInstructorScreen,
            goCourseDetail
        )
    }

    val lazyListState = rememberLazyListState()
    // derivedStateOf makes scrolling recompose readers only when the result flips, which happens
    // once the item at index 4 or later is first visible.
    val showBottomBar by remember { derivedStateOf { lazyListState.firstVisibleItemIndex >= 4 } }

    // Keyed on contents, so the list is scanned again only when a new contents list arrives; a
    // missing title item or a null loading flag gives false.
    val isTitleLoading = remember(uiState.contents) {
        uiState.contents?.find { it.type == ContentType.TITLE.value }?.title?.loading == true
    }

    val pricingList = remember(uiState.contents) {
        uiState.contents?.find { it.type == ContentType.PRICING.value }?.pricing
    }

    // Keying on pricingList resets the choice to the default whenever a new plan list arrives,
    // while the same list keeps the user's pick across configuration changes.
    var selectedPricingId by rememberSaveable(pricingList) {
        val defaultPricingId = pricingList?.find { it.isDefault == true }?.id
        if (defaultPricingId != null) {
            mutableStateOf<String?>(defaultPricingId)
        } else {
            // Falls back to the cheapest plan, using the discounted price where a discount applies
            mutableStateOf(pricingList?.minByOrNull {
                // Example: plan A at price 100 with no discount and plan B at price 120 discounted
                // to 80 gives B, since 80 < 100; a plan lacking the relevant price counts as
                // Double.MAX_VALUE and loses to any priced plan.
                if (it.hasDiscount == true) it.discountedPrice ?: Double.MAX_VALUE else it.price ?: Double.MAX_VALUE
            }?.id)
        }
    }

    // Null when the list is null or no plan has the selected id, in which case the bottom bar's
    // enroll tap does nothing.
    val selectedPricing = remember(pricingList, selectedPricingId) {
        pricingList?.find { it.id == selectedPricingId }
    }

    val videoThumbnail = remember(uiState.contents) {
        uiState.contents?.find { ContentType.fromValue(it.type) == ContentType.VIDEO_PREVIEW }?.thumbnail
    }
    // False when there is no preview item, no thumbnail, or a null or blank video URL.
    val hasPreview = !videoThumbnail?.videoUrl.isNullOrBlank()

    // Saveable, so an open player stays open across configuration changes.
    var showPlayer by rememberSaveable { mutableStateOf(false) }

    Scaffold(
        topBar = {
            CenterAlignedAppBar(
                title = if (viewModel.courseType == CourseType.PACKAGE) "Package Description" else "Course Description",
                onNavigationClick = goSystemBack,
            )
        }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(top = paddingValues.calculateTopPadding())) {
            // The loader appears only before any contents exist, so a reload with contents already
            // present keeps showing them.
            if (uiState.isLoading && uiState.contents == null) {
                LoadingComponent(Modifier.align(Alignment.Center))
            } else if (uiState.contents != null) {
                // The !! rests on the null check of this branch, read from the same uiState value.
                CourseDetailContent(
                    courseContent = uiState.contents!!,
                    uiState = uiState,
                    hasVideoPreview = hasPreview,
                    onThumbnailPlayClick = { showPlayer = true },
                    onChapterClick = remember(viewModel) { ToggleChapterReference(viewModel) },
                    onItemClick = remember(viewModel) { ItemClickReference(viewModel) },
                    onToggleSection = viewModel::toggleSection,
                    onFaqClick = remember(viewModel) { ToggleFaqReference(viewModel) },
                    onCourseClick = remember(viewModel) { CourseClickReference(viewModel) },
                    onEnrollClick = { viewModel.courseId?.let { onEnrollClick(it) } },
                    goInstructorScreen = remember(viewModel) { InstructorScreenReference(viewModel) },
                    getFlattenedItems = remember(viewModel) { FlattenedItemsReference(viewModel) },
                    listState = lazyListState,
                    selectedPlanId = selectedPricingId,
                    onPlanSelected = { selectedPricingId = it },
                    goHtmlViewerScreen = goHtmlViewerScreen,
                    onContinueClick = remember(viewModel) { PriceContinueReference(viewModel) }
                )

                // Enrolled users never get the bar, and it is removed while the player is open;
                // otherwise it also needs the scroll threshold, a finished title and at least one
                // plan.
                if (!uiState.isEnrolled && !showPlayer) {
                    AnimatedVisibility(
                        visible = showBottomBar && !isTitleLoading && !pricingList.isNullOrEmpty(),
                        modifier = Modifier.align(Alignment.BottomCenter),
                        enter = slideInVertically(
                            animationSpec = spring(dampingRatio = 0.8f, stiffness = 200f),
                            initialOffsetY = { it }
                        ) + fadeIn(animationSpec = tween(250)),
                        exit = slideOutVertically(
                            animationSpec = tween(200, easing = FastOutLinearInEasing),
                            targetOffsetY = { it }
                        ) + fadeOut(animationSpec = tween(200))
                    ) {
                        // The whole selected plan object goes to the view model, not just its id.
                        CourseDetailBottomBar(selectedPlan = selectedPricing, onEnrollClick = {
                            selectedPricing?.let { viewModel.enroll(it) }
                        })
                    }
                }
            } else {
                // Reached when loading has ended with no contents; the retry calls load directly.
                EmptyCourseDetailState({ viewModel.load() }, Modifier.align(Alignment.Center))
            }

            // The dialog sits over whichever branch is showing; dismissing clears the error in the
            // view model, so it disappears with the next state.
            uiState.error?.let {
                ErrorDialog(
                    errorData = it,
                    onDismiss = { viewModel.clearError() }
                )
            }
        }
    }

    // Placed outside the Scaffold so it can cover the app bar; closing resets showPlayer, which
    // lets the bottom bar return.
    CoursePreviewOverlay(uiState.contents, showPlayer) { showPlayer = false }
}
