package courses.di

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import app.ui.notice.ForgotPasswordViewModel
import com.selvario.home.navigation.NoticeList
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The notice list's view model (kept apart: the list's cards come with the dashboard's parts). */
val noticeListModule = module {
    viewModel {
        // The notices come in the route as JSON (a notice section or an array of notices).
        ForgotPasswordViewModel(get<SavedStateHandle>().toRoute<NoticeList>().deptId)
    }
}
