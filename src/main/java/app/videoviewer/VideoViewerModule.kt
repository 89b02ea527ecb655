/*
 * Registers the video viewers' dependencies with Koin: the API and the download store as
 * singletons, the comment and bookmark view models, and each viewer's view model built from its
 * typed navigation route. The offline PDF viewer's model sits under offlinePdfQualifier and takes
 * two HTTP clients.
 */
package app.videoviewer

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import app.pdfviewer.PdfViewerViewModel
import com.selvario.home.navigation.NoInternetPdfViewer
import com.selvario.home.navigation.NoInternetVideoViewer
import com.selvario.home.navigation.SolutionVideoViewer
import com.selvario.home.navigation.VideoViewer
import network.primaryClientQualifier
import network.secondaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import viewer.offlinePdfQualifier

/** The video viewers (online, solution, offline) and the offline PDF viewer. Needs networkModule. */
val videoViewerModule = module {
    single { VideoViewerApi(get(primaryClientQualifier())) }
    // VideoDownloads keeps its default folder under the user's home.
    single { VideoDownloads() }
    viewModel { CommentViewModel(get()) }
    viewModel { ChapterBookmarkViewModel(get()) }
    viewModel {
        // toRoute decodes the navigation arguments held by the SavedStateHandle into the route
        // class.
        val route = get<SavedStateHandle>().toRoute<VideoViewer>()
        VideoViewerViewModel(get(), get(), route.videoUrl, route.title)
    }
    viewModel {
        val route = get<SavedStateHandle>().toRoute<SolutionVideoViewer>()
        SolutionVideoViewModel(get(), route.questionId, route.solutionId, route.questionNumber)
    }
    viewModel {
        val route = get<SavedStateHandle>().toRoute<NoInternetVideoViewer>()
        OfflineVideoViewModel(get(), route.path, route.title)
    }
    viewModel(offlinePdfQualifier) {
        val route = get<SavedStateHandle>().toRoute<NoInternetPdfViewer>()
        PdfViewerViewModel(get(primaryClientQualifier()), get(secondaryClientQualifier()), route.path, route.title)
    }
}
