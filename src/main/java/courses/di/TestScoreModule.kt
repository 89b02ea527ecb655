/*
 * Registers the test score and test paper APIs as single instances over the primary HTTP client,
 * plus three view models built from navigation routes read out of the back-stack entry's
 * SavedStateHandle. Each view model's plain get() is resolved by Koin when the screen asks for it,
 * so the registration it needs must be in a loaded module by then.
 */
package courses.di

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import app.test.taking.DynamicTestViewModel
import app.test.taking.TestPaperApi
import app.testscore.TestScoreApi
import app.testscore.TestScoreViewModel
import com.selvario.home.navigation.TestScore
import com.selvario.home.navigation.TestTaking
import com.selvario.home.navigation.SubjectiveTestTaking
import app.test.taking.SubjectiveTestViewModel
import network.primaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * The test-taking and test score screens' view models; needs networkModule. Each reads its route
 * (TestTaking, TestScore) from the back-stack entry.
 */
val testScoreModule = module {
    single { TestScoreApi(get(primaryClientQualifier())) }
    viewModel {
        val route = get<SavedStateHandle>().toRoute<TestScore>()
        // Passes the test, the attempt and the title in that order, all taken from the TestScore
        // route.
        TestScoreViewModel(get(), route.testId, route.attemptId, route.title)
    }
    single { TestPaperApi(get(primaryClientQualifier())) }
    viewModel {
        val route = get<SavedStateHandle>().toRoute<TestTaking>()
        DynamicTestViewModel(get(), route.testId, route.subject)
    }
    // From the SubjectiveTestTaking route it takes the test id alone.
    viewModel { SubjectiveTestViewModel(get(), get<SavedStateHandle>().toRoute<SubjectiveTestTaking>().testId) }
}
