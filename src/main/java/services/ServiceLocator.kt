package services

import org.koin.java.KoinJavaComponent

/** Services reached from code outside Koin's composables (the main window). */
object ServiceLocator {

    fun policyService(): PolicyService = KoinJavaComponent.getKoin().get()
}
