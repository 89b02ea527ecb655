/*
 * Registers with Koin the profile side's view models and one shared PdfDownloads; each view model
 * that calls the server gets the HttpClient bound under primaryClientQualifier.
 */
package com.selvario.misc

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import com.selvario.home.navigation.Policies
import app.transactions.ui.TransactionListViewModel
import downloads.ui.DownloadsViewModel
import downloads.ui.PdfDownloads
import editprofile.EditProfileViewModel
import network.primaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The profile side's view models: policies, edit profile, transactions, payment, downloads. Needs networkModule. */
val miscModule = module {
    viewModel {
        // The policy type is decoded from the Policies route held in this view model's
        // SavedStateHandle, so the view model is meant for that destination.
        policies.ForgotPasswordViewModel(get<SavedStateHandle>().toRoute<Policies>().policyType, get(primaryClientQualifier()))
    }
    viewModel { EditProfileViewModel(get(primaryClientQualifier()), get()) }
    viewModel { TransactionListViewModel(get(primaryClientQualifier())) }
    // VideoDownloads is videoViewerModule's single (app/videoviewer).
    single { PdfDownloads() }
    viewModel { DownloadsViewModel(get(), get()) }
}
