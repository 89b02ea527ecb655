/*
 * Renders the dashboard home feed from ChapterBookmarkViewModel's uiState and passes its clicks,
 * refresh and retry back to that view model, while the view model's navigation events are
 * collected and sent to the navigation lambdas given to the screen. Two remembered states hold the
 * notice whose detail sheet is open and the (url, type) pair shown by the media viewer, and the
 * private helpers below read and write them. Requests waiting in ChatControllerHolder (a section
 * or a search query) are cleared as they are handled so they act once. A pull-to-refresh also
 * reloads the injected LearnViewModel.
 */
package app.dashboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.analytics.TrackScreenView
import app.dashboard.component.DashboardContent
import app.dashboard.component.DashboardEmptyState
import app.dashboard.component.isPrimaryFeatureEnabled
import app.dashboard.section.HomeSectionTracker
import app.dialog.ErrorDialog
import app.feature.isSecondaryFeatureEnabled
import app.serialization.appJson
import app.ui.loading.LoadingIndicator
import com.selvario.chat.ChatControllerHolder
import com.selvario.components.image.PrefetchContentImages
import com.selvario.learn.LearnViewModel
import com.selvario.models.AppScreen
import com.selvario.models.DirectVideoData
import com.selvario.models.HomeContentType
import com.selvario.models.LiveTestCard
import com.selvario.models.NoticeData
import com.selvario.models.NoticeResponseWrapper
import com.selvario.models.NoticeType
import kotlinx.serialization.encodeToString
import notice.NoticeDetailSheet
import notice.NoticeMediaViewers
import notice.hasNoticeDetails
import notice.noticeAttachmentType
import notice.noticeAttachmentUrl
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import pullrefresh.PullToRefreshBox

/**
 * Every navigation parameter defaults to a lambda that does nothing, so a destination the caller
 * leaves unset is silently ignored.
 */
@Composable
fun DashboardScreen(
    viewModel: ChapterBookmarkViewModel = koinViewModel(),
    goSystemBack: () -> Unit = {},
    goPelleDorScreen: (String, String, String, String) -> Unit = { _, _, _, _ -> },
    goSectionCategoryScreen: (String) -> Unit = {},
    goPdfViewer: (String, String) -> Unit = { _, _ -> },
    goCourseDetail: (String, String?) -> Unit = { _, _ -> },
    onDirectVideoClick: (DirectVideoData) -> Unit = {},
    goVideoViewer: (String, String) -> Unit = { _, _ -> },
    goCategoryCourse: (String, String) -> Unit = { _, _ -> },
    goNoticeListScreen: (String) -> Unit = {},
    goFullPhotoScreen: (String) -> Unit = {},
    goCategoryDetail: (String) -> Unit = {},
    goViewMore: (String) -> Unit = {},
    goTestInstruction: (String, String, String) -> Unit = { _, _, _ -> },
    goSearch: () -> Unit = {},
    goLearnHistory: () -> Unit = {},
    goLearnProgress: () -> Unit = {},
) {
    TrackScreenView(AppScreen.DASHBOARD)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    PrefetchContentImages(uiState.homeContents)

    // Null means no notice detail sheet is shown. It is held with remember, so it survives
    // recomposition but not a configuration change.
    val noticeState = remember { mutableStateOf<NoticeData?>(null) }
    // First is the media url, second its type, as stored by storePair from the notice sheet's
    // callback; null hides the media viewer.
    val mediaState = remember { mutableStateOf<Pair<String, String>?>(null) }
    val uriHandler = LocalUriHandler.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // repeatOnLifecycle runs the block again each time the lifecycle reaches STARTED, so
    // onScreenStarted fires on every return to the foreground, not only on first composition.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.onScreenStarted()
        }
    }

    // Keyed on Unit, so one collector stays active for as long as the screen is in composition.
    LaunchedEffect(Unit) {
        viewModel.navigationEvents.collect { event ->
            handleNavigationEvent(
                event,
                goSystemBack,
                goPdfViewer,
                goCategoryCourse,
                goPelleDorScreen,
                goCourseDetail,
                goCategoryDetail,
                uriHandler,
                goViewMore,
                goVideoViewer,
                goSectionCategoryScreen
            )
        }
    }

    val listState = rememberLazyListState()
    val pendingSection by ChatControllerHolder.pendingSection.collectAsStateWithLifecycle()
    // Both flags are read on every recomposition and act as keys for the filter below.
    val primaryEnabled = isPrimaryFeatureEnabled()
    val secondaryEnabled = isSecondaryFeatureEnabled()

    // Hide sections whose feature is switched off.
    val visibleContents = remember(uiState.homeContents, primaryEnabled, secondaryEnabled) {
        // Null homeContents gives null here. Types other than the two feature types are always
        // kept, so [BANNER, PRIMARY_FEATURE, DAILY] with the primary flag off becomes [BANNER,
        // DAILY].
        uiState.homeContents?.filter { content ->
            when (HomeContentType.fromKey(content.type)) {
                HomeContentType.PRIMARY_FEATURE -> primaryEnabled
                HomeContentType.SECONDARY_FEATURE -> secondaryEnabled
                else -> true
            }
        }
    }

    // The tracker gets the types of all contents, hidden ones included. While loading with no
    // contents it is left unchanged; once loading ends with no contents it is reset to an empty
    // list.
    LaunchedEffect(uiState.homeContents, uiState.isLoading) {
        val contents = uiState.homeContents
        if (contents != null) {
            HomeSectionTracker.update(contents.map { it.type })
        } else if (!uiState.isLoading) {
            HomeSectionTracker.update(emptyList())
        }
    }

    // A section requested from elsewhere: open learn progress or scroll to the matching section.
    LaunchedEffect(pendingSection, visibleContents) {
        // The request is cleared before navigating, so a later recomposition does not open
        // progress again.
        if (pendingSection == "progress") {
            ChatControllerHolder.pendingSection.value = null
            goLearnProgress()
            return@LaunchedEffect
        }
        // Unknown values return here without clearing, so they stay in the holder.
        val targetType = when (pendingSection) {
            "practice" -> HomeContentType.PRACTICE
            "daily" -> HomeContentType.DAILY
            "today_test" -> HomeContentType.TODAY_TEST
            else -> null
        } ?: return@LaunchedEffect
        // While contents are still null the request is kept; visibleContents is a key, so the
        // effect runs again when they arrive.
        if (visibleContents != null) {
            // The index is taken from the filtered list, so for [BANNER, DAILY, PRACTICE] and
            // "practice" it is 2.
            val index = visibleContents.indexOfFirst { HomeContentType.fromKey(it.type) == targetType }
            // Cleared even when no section matches (index -1), so a request for a hidden section
            // is dropped.
            ChatControllerHolder.pendingSection.value = null
            if (index >= 0) {
                listState.animateScrollToItem(index)
            }
        }
    }

    val learnViewModel = koinInject<LearnViewModel>()
    // Runs whenever the flag changes, but only acts when it turns true.
    LaunchedEffect(uiState.isRefreshing) {
        if (uiState.isRefreshing) {
            learnViewModel.reload(true)
        }
    }

    val pendingSearchQuery by ChatControllerHolder.pendingSearchQuery.collectAsStateWithLifecycle()
    // The query is cleared before searching so each posted value runs once; posting the same text
    // again after clearing triggers another search.
    LaunchedEffect(pendingSearchQuery) {
        val query = pendingSearchQuery ?: return@LaunchedEffect
        ChatControllerHolder.pendingSearchQuery.value = null
        handleSearch(viewModel, query)
    }

    LaunchedEffect(Unit) {
        viewModel.linkEvents.collect(DashboardStateCollector(viewModel, uriHandler))
    }

    // The same modifier goes on both the refresh box and the inner Box.
    val contentModifier = Modifier.fillMaxSize().statusBarsPadding()

    // Closing clears the notice, an image tap opens that image full-screen, a media request stores
    // the (url, type) pair, and the last callback clears the sheet and then opens the notice's
    // attachment.
    getNoticeState(noticeState)?.let { notice ->
        NoticeDetailSheet(
            notice,
            { clearNotice(noticeState) },
            { images, index -> invokeListItem(goFullPhotoScreen, images, index) },
            { url, type -> storePair(mediaState, url, type) },
            { onNoticeDismiss(notice, noticeState, viewModel) }
        )
    }

    // Dismissing the viewer clears the pair, which removes it on the next recomposition.
    getPairState(mediaState)?.let { (url, type) ->
        NoticeMediaViewers(url, type, { clearPair(mediaState) })
    }

    Scaffold {
        PullToRefreshBox(uiState.isRefreshing, { onRefresh(viewModel) }, contentModifier) {
            Box(modifier = contentModifier) {
                // The spinner shows only when there is no data yet. Existing contents stay visible
                // during a reload or refresh, and the empty state with retry shows only when
                // loading has ended without contents.
                if (uiState.isLoading && uiState.homeContents == null) {
                    LoadingIndicator(Modifier.align(Alignment.Center))
                } else if (uiState.homeContents != null) {
                    // visibleContents is null only when homeContents is, which this branch
                    // excludes, so the fallback only satisfies the type checker.
                    val contents = visibleContents ?: checkNotNull(uiState.homeContents)
                    DashboardContent(
                        contents = contents,
                        onViewMoreClick = ViewMoreClickHandler(viewModel),
                        onCourseClick = CourseClickHandler(viewModel),
                        onBannerClick = BannerClickHandler(viewModel),
                        onLiveClassClick = viewModel::onLiveClassClick,
                        onNoticeClick = { notice -> onNoticeAction(noticeState, viewModel, notice) },
                        onViewAllNotices = { wrapper -> handleNoticeResponse(goNoticeListScreen, wrapper) },
                        liveStatus = uiState.liveStatus,
                        serverTimeMillis = uiState.serverTimeMillis,
                        onLiveTestClick = { card -> handleLiveTestCard(goTestInstruction, card) },
                        onDirectVideoClick = onDirectVideoClick,
                        onVideoClick = VideoClickHandler(viewModel),
                        onCategoryClick = CategoryClickHandler(viewModel),
                        onSearch = { query -> handleSearch(viewModel, query) },
                        onSearchClick = goSearch,
                        onMcqClick = { testId, testCode -> handleMcqSelection(goTestInstruction, testId, testCode) },
                        onLearnHistoryClick = goLearnHistory,
                        onLearnProgressClick = goLearnProgress,
                        listState = listState,
                        onNoteClick = NoteClickHandler(viewModel),
                    )
                } else {
                    DashboardEmptyState({ onRetry(viewModel) }, Modifier.align(Alignment.Center))
                }
            }
        }

        // Back press and outside taps cannot close this dialog, and onDismissRequest does nothing,
        // so it stays until showBlockingLoader turns false.
        if (uiState.showBlockingLoader) {
            Dialog(
                onDismissRequest = {},
                properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
            ) {
                CircularProgressIndicator()
            }
        }

        // Dismissing asks the view model to clear the error, which removes the dialog once uiState
        // changes.
        uiState.error?.let { error ->
            ErrorDialog(error, { onErrorDismiss(viewModel) })
        }
    }
}

// Notice state helpers
private fun getNoticeState(state: State<NoticeData?>): NoticeData? = state.value
private fun setNoticeState(state: MutableState<NoticeData?>, value: NoticeData?) {
    state.value = value
}

private fun getPairState(state: State<Pair<String, String>?>): Pair<String, String>? = state.value
private fun setPairState(state: MutableState<Pair<String, String>?>, value: Pair<String, String>?) {
    state.value = value
}

/**
 * The first argument is the url and the second the type, matching how the pair is destructured
 * when shown.
 */
private fun storePair(state: MutableState<Pair<String, String>?>, a: String, b: String) {
    setPairState(state, Pair(a, b))
}

private fun clearNotice(state: MutableState<NoticeData?>) {
    setNoticeState(state, null)
}

private fun clearPair(state: MutableState<Pair<String, String>?>) {
    setPairState(state, null)
}

/**
 * Both an attachment url and a type are needed, otherwise nothing opens. PDF and image pass an
 * empty title, video and audio pass the notice title, and any other type is ignored.
 */
private fun showNotice(viewModel: ChapterBookmarkViewModel, data: NoticeData) {
    val url = noticeAttachmentUrl(data) ?: return
    val type = noticeAttachmentType(data) ?: return
    when (type) {
        NoticeType.PDF -> viewModel.open(type, url, "")
        NoticeType.IMAGE -> viewModel.open(type, url, "")
        NoticeType.VIDEO -> viewModel.open(type, url, data.title)
        NoticeType.AUDIO -> viewModel.open(type, url, data.title)
        else -> Unit
    }
}

/**
 * The sheet is cleared before the attachment opens, so the two never show together.
 */
private fun onNoticeDismiss(
    data: NoticeData,
    state: MutableState<NoticeData?>,
    viewModel: ChapterBookmarkViewModel
) {
    setNoticeState(state, null)
    showNotice(viewModel, data)
}

private fun onNoticeAction(
    state: MutableState<NoticeData?>,
    viewModel: ChapterBookmarkViewModel,
    data: NoticeData
) {
    // A notice with details opens the sheet first; one without details opens its attachment
    // directly.
    if (hasNoticeDetails(data)) {
        setNoticeState(state, data)
    } else {
        showNotice(viewModel, data)
    }
}

private fun onRetry(viewModel: ChapterBookmarkViewModel) {
    viewModel.retry()
}

private fun onRefresh(viewModel: ChapterBookmarkViewModel) {
    viewModel.refresh()
}

private fun onErrorDismiss(viewModel: ChapterBookmarkViewModel) {
    viewModel.dismissError()
}

private fun handleSearch(viewModel: ChapterBookmarkViewModel, query: String) {
    viewModel.search(query)
}

private fun handleNoticeResponse(
    onNotice: (String) -> Unit,
    notice: NoticeResponseWrapper
) {
    // The whole wrapper is encoded as a JSON string with appJson and passed on as a single String
    // argument.
    onNotice(appJson.encodeToString(notice))
}

private fun handleLiveTestCard(
    onTestInstruction: (String, String, String) -> Unit,
    card: LiveTestCard
) {
    // Falls back to the card's own id when it has no testId.
    val testId = card.testId ?: card.id
    onTestInstruction(testId, card.title, card.testType)
}

private fun handleMcqSelection(
    onTestInstruction: (String, String, String) -> Unit,
    testId: String,
    testCode: String
) {
    // Where the live-test path passes the card title as the second argument, this passes testCode,
    // and the type is fixed to "MCQ".
    onTestInstruction(testId, testCode, "MCQ")
}

private fun invokeListItem(onImageSelected: (String) -> Unit, list: List<String>, index: Int) {
    // An out-of-range index is ignored rather than throwing.
    val image = list.getOrNull(index)
    if (image != null) {
        onImageSelected(image)
    }
}
