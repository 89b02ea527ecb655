package courses.di

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import app.coursedetails.CourseDetailViewModel
import com.selvario.home.navigation.CourseDetail
import courses.api.CourseDetailApi
import network.primaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * The course detail page's view model and calls. Needs networkModule; the view model reads
 * CourseDetail(courseId, courseType) from the back-stack entry's SavedStateHandle.
 */
val courseDetailModule = module {
    single { CourseDetailApi(get(primaryClientQualifier())) }
    viewModel {
        val route = get<SavedStateHandle>().toRoute<CourseDetail>()
        CourseDetailViewModel(get(), route.courseId, route.courseType)
    }
}
