package app.home

import app.dashboard.ChapterBookmarkViewModel
import app.dashboard.HomeContentApi
import app.profile.ProfileViewModel
import com.selvario.learn.LearnViewModel
import network.primaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The home screen's view models: the dashboard's and the profile's. Needs networkModule. */
val homeModule = module {
    single { HomeContentApi(get(primaryClientQualifier())) }
    viewModel { ChapterBookmarkViewModel(get()) }
    single { LearnViewModel(com.selvario.learn.LearnApi(get(primaryClientQualifier()))) }
    viewModel { ProfileViewModel(get(), get(primaryClientQualifier()), get()) }
}
