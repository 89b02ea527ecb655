package di

import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.unloadKoinModules
import app.auth.di.authModule
import app.home.homeModule
import app.library.libraryModule
import com.selvario.audio.audioModule
import com.selvario.chat.ai.aiModule
import com.selvario.chat.chatModule
import com.selvario.chat.office.officeModule
import com.selvario.goods.goodsModule
import com.selvario.payroll.payrollModule
import app.search.di.searchModule
import app.videoviewer.videoViewerModule
import com.selvario.accounts.accountsModule
import com.selvario.staff.staffModule
import com.selvario.attendance.attendanceModule
import com.selvario.hr.calendarModule
import com.selvario.misc.miscModule
import com.selvario.reels.reelsModule
import courses.di.courseDetailModule
import courses.di.courses2Module
import courses.di.coursesModule
import courses.di.noticeListModule
import courses.di.testScoreModule
import courses.di.pdfViewerModule
import app.payment.paymentModule
import network.networkModule
import org.koin.core.module.Module

/** Every Koin module of the app, in the order they are loaded. */
val appModules: List<Module> = listOf(networkModule, shellModule, authModule, homeModule, chatModule, coursesModule, pdfViewerModule, paymentModule, audioModule, payrollModule, goodsModule, courses2Module, noticeListModule, officeModule, aiModule, courseDetailModule, miscModule, videoViewerModule, reelsModule, searchModule, accountsModule, testScoreModule, attendanceModule, libraryModule, calendarModule, staffModule)

/** Starts Koin once for the whole app. */
fun initDependencies() {
    startKoin { modules(appModules) }
}

/** Bumped by [resetUserData]; what holds the data modules' singles above the screens is keyed on it. */
val userDataGeneration = MutableStateFlow(0)

/**
 * Forgets the signed-out account's data: the singles of every module but the network, the shell,
 * sign-in and audio (whose host stops and clears it at sign-out, and keeps its instances) are made
 * anew when next asked for, so the next account sees only its own.
 */
fun resetUserData() {
    if (GlobalContext.getOrNull() == null) return
    val userModules = appModules - listOf(networkModule, shellModule, authModule, audioModule)
    unloadKoinModules(userModules)
    loadKoinModules(userModules)
    userDataGeneration.value++
}
