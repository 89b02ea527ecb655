package courses.di

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import com.selvario.home.navigation.TestInstruction
import courses.api.CoursesApi
import network.primaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import ui.testinstruction.TestTakingViewModel

/**
 * The course pages' view models (course details, search, notices, tests, PDFs, category lists).
 * Needs networkModule. Those opened with route values read them from the back-stack entry's
 * SavedStateHandle.
 */
val coursesModule = module {
    single { CoursesApi(get(primaryClientQualifier())) }
    viewModel {
        val route = get<SavedStateHandle>().toRoute<TestInstruction>()
        TestTakingViewModel(get(), route.testId, route.testName)
    }
}
