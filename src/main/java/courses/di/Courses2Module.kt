package courses.di

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import answerdetail.AnswerDetailViewModel
import app.leaderboard.ui.LeaderboardViewModel
import com.selvario.home.navigation.AnswerDetail
import app.results.ResultsStore
import com.selvario.home.navigation.Leaderboard
import com.selvario.home.navigation.SectionCategory
import app.sectioncategory.SectionCategoryApi
import app.instructor.ChapterBookmarkViewModel
import app.instructor.InstructorApi
import com.selvario.home.navigation.Instructor
import app.sectioncategory.SectionCategoryViewModel
import courses.api.Courses2Api
import network.primaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * More of the course pages' view models and stores (leaderboards, results, answers, notices,
 * search, course details). Needs networkModule. Those opened with route values read them from the
 * back-stack entry's SavedStateHandle.
 */
val courses2Module = module {
    single { Courses2Api(get(primaryClientQualifier())) }
    single { ResultsStore(get()) }
    viewModel {
        // The test pages open the leaderboard with the test's id and title in these two fields.
        val route = get<SavedStateHandle>().toRoute<Leaderboard>()
        LeaderboardViewModel(get(), route.courseId, route.period)
    }
    viewModel {
        // The score page opens an answer with the test's id and the question's number.
        val route = get<SavedStateHandle>().toRoute<AnswerDetail>()
        AnswerDetailViewModel(get(), route.testId, route.attemptNo)
    }
    single { SectionCategoryApi(get(primaryClientQualifier())) }
    viewModel { SectionCategoryViewModel(get(), get<SavedStateHandle>().toRoute<SectionCategory>().sectionName) }
    single { InstructorApi(get(primaryClientQualifier())) }
    viewModel { ChapterBookmarkViewModel(get(), get<SavedStateHandle>().toRoute<Instructor>().instructorId) }
}
