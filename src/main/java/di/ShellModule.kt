/*
 * Registers what App() and its status screens inject. Because resetUserData never unloads this
 * module, its singles live on across sign-outs.
 */
package di

import app.home.notifications.BottomSheetHost
import app.notifications.NotificationPresenter
import app.status.StatusRefresher
import com.selvario.common.security.SecurityChecker
import com.selvario.widgets.WidgetLoader
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import status.StatusViewModel

/** What App() and its status screens inject. */
val shellModule = module {
    single { StatusRefresher() }
    single { BottomSheetHost() }
    single { SecurityChecker(get(), get()) }
    single { WidgetLoader() }
    single { NotificationPresenter() }
    // Made per view-model owner rather than shared like the singles.
    viewModel { StatusViewModel(get(), get()) }
}
