package courses.di

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import app.pdfviewer.PdfViewerViewModel
import com.selvario.home.navigation.PdfViewer
import network.primaryClientQualifier
import network.secondaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The PDF viewer's view model (needs networkModule; comes in with Apache PDFBox). */
val pdfViewerModule = module {
    viewModel {
        val route = get<SavedStateHandle>().toRoute<PdfViewer>()
        PdfViewerViewModel(get(primaryClientQualifier()), get(secondaryClientQualifier()), route.url, route.title)
    }
}
