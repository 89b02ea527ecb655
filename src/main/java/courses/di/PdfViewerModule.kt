/*
 * Registers Koin factories for the three document viewers' view models, each built from its
 * navigation route in the back-stack entry's SavedStateHandle. The PDF viewer and the PDF
 * annotation view models take both named HTTP clients from networkModule, primary first and
 * secondary second. The HTML viewer takes only route values.
 */
package courses.di

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import app.pdfannotation.viewmodel.PdfAnnotationViewModel
import app.pdfviewer.PdfViewerViewModel
import com.selvario.home.navigation.HtmlViewer
import com.selvario.home.navigation.PdfAnnotation
import com.selvario.home.navigation.PdfViewer
import htmlviewer.HtmlViewerViewModel
import network.primaryClientQualifier
import network.secondaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The PDF viewer's, HTML viewer's and PDF annotation's view models (need networkModule). */
val pdfViewerModule = module {
    viewModel {
        val route = get<SavedStateHandle>().toRoute<PdfViewer>()
        PdfViewerViewModel(get(primaryClientQualifier()), get(secondaryClientQualifier()), route.url, route.title, courseName = route.courseName)
    }
    viewModel {
        val route = get<SavedStateHandle>().toRoute<HtmlViewer>()
        // The order here is title then url, the reverse of the PdfViewerViewModel call above.
        HtmlViewerViewModel(route.title, route.url)
    }
    viewModel {
        PdfAnnotationViewModel(get(primaryClientQualifier()), get(secondaryClientQualifier()), get<SavedStateHandle>().toRoute<PdfAnnotation>().paperId)
    }
}
