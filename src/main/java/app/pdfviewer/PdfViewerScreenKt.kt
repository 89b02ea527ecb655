/*
 * Renders a PDF viewer screen with the view model's PDF bytes, a page indicator that can take a
 * typed page number, and a chapter drawer that opens from the right. Page position, page count and
 * page-input state are held locally, and PdfViewerContent reports the current page and page count
 * back through callbacks. Every jump, whether from a chapter entry or the page input, increments
 * jumpRequestCount and wraps the target in a new PageSelection. Back presses from the system or
 * the top bar launch a drawer-state action while the drawer is open and otherwise call
 * goSystemBack.
 */
package app.pdfviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import analytics.compose.TrackScreen
import app.hls.MediaUtils
import com.selvario.models.AnalyticsScreen
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import ui.common.TopBarActions
import ui.pdfviewer.components.ChapterDrawerContent
import ui.pdfviewer.components.PageIndicator
import ui.pdfviewer.components.PdfViewerContent

@Composable
fun PdfViewerScreen(
    viewModel: PdfViewerViewModel = koinViewModel(),
    goSystemBack: () -> Unit
) {
    // Collects with lifecycle awareness, so the state stops updating while the screen is below the
    // started state and resumes from the latest value.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // A null title is reported as "unknown", so the tracking call always gets a non-null id.
    TrackScreen(
        screen = AnalyticsScreen.PDF_VIEWER,
        noteId = viewModel.title() ?: "unknown"
    )
    // These values use rememberSaveable and survive configuration changes. totalPages starts at 0
    // so the indicator stays hidden until PdfViewerContent reports a count.
    var currentPage by rememberSaveable { mutableIntStateOf(1) }
    var totalPages by rememberSaveable { mutableIntStateOf(0) }
    var showPageInput by rememberSaveable { mutableStateOf(false) }
    var pageInputText by rememberSaveable { mutableStateOf("") }
    var errorMessage by rememberSaveable { mutableStateOf<String?>(null) }
    // Remembered but never read
    val unusedPageState = remember { mutableIntStateOf(0) }
    val navigationState = rememberNavigationEventState(currentInfo = NavigationEventInfo.None)
    // Plain remember, unlike the page values above, so a recreated screen starts with no pending
    // selection and the counter back at 0.
    var pageSelection by remember { mutableStateOf<PageSelection?>(null) }
    var jumpRequestCount by remember { mutableLongStateOf(0L) }
    val chapterDrawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // Recomputes only when chapterWrapper changes. A null wrapper, null chapters or an empty list
    // all give false.
    val hasChapters by remember {
        derivedStateOf { !uiState.chapterWrapper?.chapters.isNullOrEmpty() }
    }

    // Back is always enabled here, so every system back press comes through this handler rather
    // than straight to the caller.
    NavigationBackHandler(
        state = navigationState,
        isBackEnabled = true,
        onBackCompleted = {
            if (chapterDrawerState.isOpen) {
                scope.launch { DownloadStepThreeLambda(chapterDrawerState).invoke(this) }
            } else {
                goSystemBack.invoke()
            }
        }
    )
    val screenModifier = Modifier.fillMaxSize()

    // The drawer is laid out right-to-left so it opens from the right; its content switches back to left-to-right
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Gestures are enabled only while the drawer is open, so a swipe can dismiss it but cannot
        // open it; opening goes through the indicator's menu click.
        ModalNavigationDrawer(
            drawerContent = {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // Both chapter callbacks apply the same rule. A page above totalPages is not
                    // selected, but the drawer action is still launched. For example, with
                    // totalPages 10, choosing page 12 only runs that action.
                    ChapterDrawerContent(
                        uiState.chapterWrapper,
                        { page ->
                            if (page <= totalPages) {
                                // Incrementing before building the selection gives each request a
                                // new count. Two taps on page 5 produce PageSelection(5, 1) and
                                // then PageSelection(5, 2), which differ, so a repeated jump to
                                // the same page still reaches the content.
                                jumpRequestCount += 1L
                                pageSelection = PageSelection(page, jumpRequestCount)
                            }
                            scope.launch { DownloadStepOneLambda(chapterDrawerState).invoke(this) }
                        },
                        { page ->
                            if (page <= totalPages) {
                                jumpRequestCount += 1L
                                pageSelection = PageSelection(page, jumpRequestCount)
                            }
                            scope.launch { DownloadStepTwoLambda(chapterDrawerState).invoke(this) }
                        }
                    )
                }
            },
            drawerState = chapterDrawerState,
            gesturesEnabled = chapterDrawerState.isOpen
        ) {
            // Restores left-to-right layout for the main content, which otherwise inherits the Rtl
            // direction set for the drawer.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Scaffold(
                    topBar = {
                        TopBarActions(
                            title = viewModel.toolbarTitle() ?: "Note",
                            actions = {
                                if (uiState.showDownload && !MediaUtils.isDownloadRestricted()) {
                                    // Shown only when the state offers a download and MediaUtils
                                    // reports no restriction; otherwise the actions slot is left
                                    // empty.
                                    DownloadActionButton(
                                        isDownloading = uiState.isDownloading,
                                        isDownloaded = uiState.isDownloaded,
                                        progress = uiState.downloadProgress,
                                        onDownloadClick = { viewModel.downloadPdf() }
                                    )
                                }
                            },
                            onBack = {
                                if (chapterDrawerState.isOpen) {
                                    scope.launch { DownloadStepFourLambda(chapterDrawerState).invoke(this) }
                                } else {
                                    goSystemBack.invoke()
                                }
                            }
                        )
                    }
                ) { padding ->
                    Box(
                        modifier = screenModifier
                            .padding(top = padding.calculateTopPadding())
                    ) {
                        // Receives null bytes until the PDF is loaded. The two callbacks are the
                        // only writers of currentPage and totalPages, and pageSelection drives
                        // jumps.
                        PdfViewerContent(
                            uiState.pdfFile?.bytes,
                            pageSelection,
                            { page -> currentPage = page },
                            { count -> totalPages = count },
                            downloadProgress = uiState.downloadProgress
                        )
                        // While the count is still 0 the whole indicator, including its menu
                        // button and page input, is omitted.
                        if (totalPages > 0) {
                            PageIndicatorOverlay(
                                currentPage = currentPage,
                                totalPages = totalPages,
                                hasChapters = hasChapters,
                                showPageInput = showPageInput,
                                pageInputText = pageInputText,
                                errorMessage = errorMessage,
                                onMenuClick = {
                                    scope.launch { ConditionalDownloadLambda(chapterDrawerState).invoke(this) }
                                },
                                onPageInputChange = { text ->
                                    pageInputText = text
                                    errorMessage = null
                                },
                                onShowPageInput = {
                                    showPageInput = true
                                    pageInputText = ""
                                    errorMessage = null
                                },
                                onCancel = {
                                    showPageInput = false
                                    pageInputText = ""
                                },
                                onGo = { page ->
                                    if (page in 1..totalPages) {
                                        // The accepted range is 1..totalPages inclusive. With
                                        // totalPages 20, entering 7 jumps there and closes the
                                        // input, while 0 or 21 keeps the input open and sets the
                                        // error. Typing again clears the error, and so does
                                        // reopening the input.
                                        jumpRequestCount += 1L
                                        pageSelection = PageSelection(page, jumpRequestCount)
                                        showPageInput = false
                                        pageInputText = ""
                                    } else {
                                        errorMessage = "Invalid page number"
                                    }
                                },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Adds no logic of its own and passes every argument unchanged to PageIndicator.
 */
@Composable
private fun PageIndicatorOverlay(
    currentPage: Int,
    totalPages: Int,
    hasChapters: Boolean,
    showPageInput: Boolean,
    pageInputText: String,
    errorMessage: String?,
    onMenuClick: () -> Unit,
    onPageInputChange: (String) -> Unit,
    onShowPageInput: () -> Unit,
    onCancel: () -> Unit,
    onGo: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    PageIndicator(
        modifier = modifier,
        currentPage = currentPage,
        totalPages = totalPages,
        hasChapters = hasChapters,
        showPageInput = showPageInput,
        pageInputText = pageInputText,
        errorMessage = errorMessage,
        onMenuClick = onMenuClick,
        onPageInputChange = onPageInputChange,
        onShowPageInput = onShowPageInput,
        onCancel = onCancel,
        onGo = onGo,
    )
}

/**
 * Picks one of three states, checked in order: downloaded, then downloading, then idle. If both
 * flags are true, the downloaded state wins.
 */
@Composable
private fun DownloadActionButton(
    isDownloading: Boolean,
    isDownloaded: Boolean,
    progress: Float,
    onDownloadClick: () -> Unit
) {
    when {
        isDownloaded -> {
            // A disabled button with a no-op click shows the downloaded icon without letting the
            // user trigger a second download.
            IconButton(
                onClick = {},
                enabled = false
            ) {
                PdfViewerScreenSingletons.downloadedLambda()
            }
        }

        isDownloading -> {
            // Reserves a fixed 48.dp slot with a 24.dp ring centred in it.
            Box(
                modifier = Modifier.size(48.dp),
                contentAlignment = Alignment.Center
            ) {
                // A determinate indicator, where progress runs from 0.0 (empty) to 1.0 (full). It
                // is passed as a lambda, so each frame reads the value captured at this
                // recomposition.
                CircularProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.size(24.dp),
                    strokeWidth = 2.dp
                )
            }
        }

        else -> {
            // The idle case is the only one wired to onDownloadClick, which calls
            // viewModel.downloadPdf().
            IconButton(
                onClick = onDownloadClick
            ) {
                PdfViewerScreenSingletons.downloadForOfflineLambda()
            }
        }
    }
}
