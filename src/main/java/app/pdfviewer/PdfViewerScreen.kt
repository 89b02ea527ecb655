/*
 * Renders a PDF viewer screen: it collects the view model's state, shows the document with a page
 * indicator, and adds a chapters drawer that opens from the right, plus save or download actions
 * in the top bar. Page jumps from the drawer and from the page-number input both become a
 * PageEntry, which holds the target page and a rising sequence number, and that entry is handed to
 * PdfDocumentView. The view sets currentPage and totalPages back through callbacks. A pending save
 * opens a file saver, writes the bytes and passes a result message to the view model, and the
 * screen then shows that message as a snackbar and dismisses it. Back presses close an open drawer
 * first and only leave the screen once it is closed.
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
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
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
import app.platform.isDesktopPlatform
import app.ui.components.AppTopBar
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.dialogs.openFileSaver
import io.github.vinceglb.filekit.write
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException
import org.koin.compose.viewmodel.koinViewModel
import com.selvario.models.AnalyticsScreen
import app.pdfviewer.components.PdfViewerScreenComponents
import app.pdfviewer.components.ChaptersPanelContent
import app.pdfviewer.components.PageIndicator
import app.pdfviewer.components.PdfDocumentView

/**
 * goSystemBack runs only when back is pressed, either from the system or the top bar, while the
 * drawer is closed.
 */
@Composable
fun PdfViewerScreen(
    viewModel: SegmentDownloader = koinViewModel(),
    goSystemBack: () -> Unit
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The analytics display name falls back to "unknown" when the view model has no title.
    TrackScreen(AnalyticsScreen.PDF_VIEWER, displayName = viewModel.title ?: "unknown")

    // While totalPages is still 0, the overlay stays hidden and every drawer jump to a page of 1
    // or more fails the bound check below.
    var currentPage by rememberSaveable { mutableIntStateOf(1) }
    var totalPages by rememberSaveable { mutableIntStateOf(0) }
    var showPageInput by rememberSaveable { mutableStateOf(false) }
    var pageInputText by rememberSaveable { mutableStateOf("") }
    var errorMessage by rememberSaveable { mutableStateOf<String?>(null) }
    val selectedIndex = remember { mutableIntStateOf(0) }
    val navigationState = rememberNavigationEventState(NavigationEventInfo.None)
    // Plain remember, unlike the saveable page fields above, so the last jump request is not kept
    // across a configuration change; it stays null until the first jump.
    var pageEntry by remember { mutableStateOf<PageEntry?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on pendingSave, so the effect restarts for each new pending file and returns at once
    // when there is none.
    LaunchedEffect(state.pendingSave) {
        val file = state.pendingSave ?: return@LaunchedEffect
        val message = try {
            // The extension is passed separately, so it is removed from the suggested name; for
            // example "notes.pdf" is offered as "notes".
            val target = FileKit.openFileSaver(file.name.removeSuffix(".pdf"), "pdf")
            if (target != null) {
                target.write(file.bytes)
                "Saved"
            } else {
                // A null target means the saver was dismissed, so no "Saved" text is produced and
                // null is passed on.
                null
            }
        } catch (e: CancellationException) {
            // Rethrown before the general catch, since CancellationException is itself an
            // Exception; otherwise a cancelled effect would report "Could not save the file".
            throw e
        } catch (e: Exception) {
            "Could not save the file"
        }
        viewModel.showMessage(message)
    }

    // showSnackbar suspends until the snackbar is dismissed or times out, and only then is the
    // message cleared; a new message restarts the effect and cancels the one being shown.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.dismissMessage()
        }
    }

    // Incremented before every jump so that each PageEntry carries a new number, even when the
    // same page is requested twice in a row.
    var entrySequence by remember { mutableLongStateOf(0L) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // True only when a chapter wrapper exists and its chapter list is non-empty; a null wrapper or
    // null chapters yields false.
    val hasChapters by remember {
        derivedStateOf { state.chapterWrapper?.chapters?.isNotEmpty() == true }
    }

    NavigationBackHandler(
        state = navigationState,
        isBackEnabled = true,
        onBackCompleted = {
            if (drawerState.isOpen) {
                // Closing the drawer is a suspending animation, so it runs in the composition's
                // coroutine scope.
                scope.launch { drawerState.close() }
            } else {
                goSystemBack()
            }
        }
    )

    val contentModifier = Modifier.fillMaxSize()

    // The drawer is laid out right-to-left so it opens from the right; its content is switched back to left-to-right.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Gestures are enabled only while the drawer is open, so a swipe can close it but not open
        // it; it opens through the menu button in the overlay.
        ModalNavigationDrawer(
            drawerContent = {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // Both panel callbacks drop pages above totalPages, but the drawer closes
                    // either way; e.g. with 12 pages, a request for 15 only closes the drawer.
                    ChaptersPanelContent(
                        state.chapterWrapper,
                        { page ->
                            if (page <= totalPages) {
                                entrySequence++
                                pageEntry = PageEntry(page, entrySequence)
                            }
                            scope.launch { drawerState.close() }
                        },
                        { page ->
                            if (page <= totalPages) {
                                entrySequence++
                                pageEntry = PageEntry(page, entrySequence)
                            }
                            scope.launch { drawerState.close() }
                        }
                    )
                }
            },
            drawerState = drawerState,
            gesturesEnabled = drawerState.isOpen
        ) {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Scaffold(
                    topBar = {
                        AppTopBar(
                            title = viewModel.displayTitle ?: "Note",
                            actions = {
                                if (state.showActions && !isDesktopPlatform()) {
                                    if (state.canSaveToDevice) {
                                        SaveToDeviceButton(
                                            isSaving = state.isSaving,
                                            onClick = { viewModel.saveToDevice() }
                                        )
                                    } else if (state.isDownloadable || state.isDownloaded) {
                                        // The download button also appears once the file is
                                        // downloaded, so its done state stays visible.
                                        DownloadActionButton(
                                            isDownloading = state.isDownloading,
                                            isDownloaded = state.isDownloaded,
                                            progress = state.downloadProgress,
                                            onDownloadClick = { viewModel.startDownload() }
                                        )
                                    }
                                }
                            },
                            onBackClick = {
                                if (drawerState.isOpen) {
                                    scope.launch { drawerState.close() }
                                } else {
                                    goSystemBack()
                                }
                            }
                        )
                    },
                    snackbarHost = {
                        SnackbarHost(snackbarHostState)
                    }
                ) { padding ->
                    Box(modifier = contentModifier.padding(top = padding.calculateTopPadding())) {
                        PdfDocumentView(
                            state.pdf?.bytes,
                            pageEntry,
                            { currentPage = it },
                            { totalPages = it },
                            state.loadingMessage,
                            state.loadingProgress
                        )
                        // The overlay appears only after the document has reported a positive page
                        // count.
                        if (totalPages > 0) {
                            PageIndicatorOverlay(
                                currentPage = currentPage,
                                totalPages = totalPages,
                                hasChapters = hasChapters,
                                showPageInput = showPageInput,
                                pageInputText = pageInputText,
                                errorMessage = errorMessage,
                                onMenuClick = { scope.launch { drawerState.open() } },
                                onPageInputChange = {
                                    pageInputText = it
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
                                        entrySequence++
                                        pageEntry = PageEntry(page, entrySequence)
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
 * Forwards every argument unchanged to PageIndicator.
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
        modifier = modifier
    )
}

@Composable
private fun SaveToDeviceButton(
    isSaving: Boolean,
    onClick: () -> Unit
) {
    // While saving, an indeterminate spinner in a 48dp box takes the button's place and leaves no
    // click target, so a second save cannot be started.
    if (isSaving) {
        Box(
            modifier = Modifier.size(48.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
        }
    } else {
        IconButton(onClick = onClick) {
            PdfViewerScreenComponents.SaveIcon()
        }
    }
}

@Composable
private fun DownloadActionButton(
    isDownloading: Boolean,
    isDownloaded: Boolean,
    progress: Float,
    onDownloadClick: () -> Unit
) {
    // Branch order matters: a downloaded file shows the disabled done icon even if isDownloading
    // is still true.
    when {
        isDownloaded -> {
            IconButton(onClick = {}, enabled = false) {
                PdfViewerScreenComponents.DownloadedIcon()
            }
        }
        isDownloading -> {
            Box(
                modifier = Modifier.size(48.dp),
                contentAlignment = Alignment.Center
            ) {
                // Determinate spinner driven by the progress value; CircularProgressIndicator
                // treats progress as a fraction from 0 to 1.
                CircularProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.size(24.dp),
                    strokeWidth = 2.dp
                )
            }
        }
        else -> {
            // The only branch that can start a download; it is reached when the file is neither
            // downloaded nor downloading.
            IconButton(onClick = onDownloadClick) {
                PdfViewerScreenComponents.DownloadIcon()
            }
        }
    }
}
