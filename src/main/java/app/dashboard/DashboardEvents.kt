package app.dashboard

import androidx.compose.ui.platform.UriHandler
import events.ChapterEvent

/** Opens what a dashboard navigation event names, through the screen's callbacks. */
internal suspend fun handleNavigationEvent(
    event: ChapterEvent,
    goSystemBack: () -> Unit,
    goPdfViewer: (String, String) -> Unit,
    goCategoryCourse: (String, String) -> Unit,
    goPelleDorScreen: (String, String, String, String) -> Unit,
    goCourseDetail: (String, String?) -> Unit,
    goCategoryDetail: (String) -> Unit,
    uriHandler: UriHandler,
    goViewMore: (String) -> Unit,
    goVideoViewer: (String, String) -> Unit,
    goSectionCategoryScreen: (String) -> Unit,
) {
    // The view model puts a video's or PDF's URL under "id"; the viewers take (url, title).
    DashboardEventCollector(
        onClosed = goSystemBack,
        onVideoSelected = { title, url -> goVideoViewer(url, title) },
        onNoteSelected = { title, url -> goPdfViewer(url, title) },
        onExternalItemSelected = goPelleDorScreen,
        onCourseClicked = goCourseDetail,
        onLessonSelected = goCategoryDetail,
        launcher = uriHandler,
        onLinkSelected = goViewMore,
        onCategorySelected = { name, id -> goCategoryCourse(id, name) },
        onOtherSelected = goSectionCategoryScreen,
    ).emit(event)
}

