package app.search.di

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import app.elberel.ElbeRelApi
import app.elberel.ElbeRelViewModel
import app.search.data.SearchApi
import app.search.ui.SearchViewModel
import com.selvario.home.navigation.CategoryCourse
import com.selvario.home.navigation.Search
import network.primaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * The search page's and the category course list's view models with their calls (needs
 * networkModule). Both read their route's values from the back-stack entry's SavedStateHandle.
 */
val searchModule = module {
    single { SearchApi(get(primaryClientQualifier())) }
    viewModel {
        val route = get<SavedStateHandle>().toRoute<Search>()
        SearchViewModel(get(), route.query, route.type)
    }
    single { ElbeRelApi(get(primaryClientQualifier())) }
    viewModel {
        val route = get<SavedStateHandle>().toRoute<CategoryCourse>()
        ElbeRelViewModel(get(), route.categoryId, route.title)
    }
}
