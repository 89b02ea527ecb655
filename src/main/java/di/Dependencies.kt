package di

import org.koin.core.context.startKoin
import org.koin.core.module.Module

/** Every Koin module of the app, in the order they are loaded. */
val appModules: List<Module> = listOf()

/** Starts Koin once for the whole app. */
fun initDependencies() {
    startKoin { modules(appModules) }
}
