/*
 * Binds the library and notice screens' view models and the notice repository in Koin, each built
 * over the HTTP client registered under the primary client qualifier.
 */
package app.library

import androidx.lifecycle.SavedStateHandle
import app.home.notifications.NotificationsViewModel
import data.NoticeRepository
import app.update.AppUpdateViewModel
import inappmessage.InAppMessageViewModel
import pelledor.ui.PelleDorViewModel
import network.primaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The library and notifications tabs', PelleDor's and the server prompts' view models, the notices' attachments (needs networkModule). */
val libraryModule = module {
    viewModel { LibraryViewModel(get(primaryClientQualifier())) }
    // Declared with single, so one repository is shared, while each viewModel entry is made once
    // per view-model owner.
    single { NoticeRepository(get(primaryClientQualifier())) }
    viewModel { NotificationsViewModel(get(primaryClientQualifier())) }
    viewModel { PelleDorViewModel(get(primaryClientQualifier()), get<SavedStateHandle>()) }
    viewModel { InAppMessageViewModel(get(primaryClientQualifier())) }
    viewModel { AppUpdateViewModel(get(primaryClientQualifier())) }
}
