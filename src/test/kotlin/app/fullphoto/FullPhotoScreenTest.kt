/*
 * Checks that a FullPhoto route carries its image path into FullPhotoViewModel through the saved
 * state handle, and that the screen's Back button returns to HomeRoute. The test builds a
 * two-destination NavHost under a hand-made LifecycleOwner set to RESUMED. It then navigates to
 * FullPhoto and clicks Back. The path shown and the final route are recorded in outer variables,
 * which are asserted only after the UI test has finished.
 */
package app.fullphoto

import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.selvario.home.navigation.FullPhoto
import com.selvario.home.navigation.HomeRoute
import kotlin.test.Test
import kotlin.test.assertEquals

/** The FullPhoto entry shows its photo's path from the route; the back button pops it. */
@OptIn(ExperimentalTestApi::class)
class FullPhotoScreenTest {
    @Test
    fun `back leaves the photo`() {
        var shownPath: String? = null
        var route: String? = null
        // invokeAndWait runs the compose test on the Swing event thread and blocks until it
        // returns, so shownPath and route are set before the asserts below.
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
            lateinit var nav: NavHostController
            val host = object : LifecycleOwner {
                // createUnsafe gives a LifecycleRegistry without its main-thread checks.
                val registry = LifecycleRegistry.createUnsafe(this)
                override val lifecycle: Lifecycle get() = registry
            }
            host.registry.currentState = Lifecycle.State.RESUMED
            setContent {
                CompositionLocalProvider(LocalLifecycleOwner provides host) {
                    nav = rememberNavController()
                    NavHost(nav, startDestination = HomeRoute) {
                        composable<HomeRoute> { Text("home") }
                        composable<FullPhoto> {
                            // createSavedStateHandle builds the handle from the back-stack entry's
                            // arguments, which is how the path given to FullPhoto(...) reaches
                            // imagePath.
                            val viewModel = viewModel {
                                FullPhotoViewModel(createSavedStateHandle())
                            }
                            shownPath = viewModel.imagePath
                            // Popping the back stack is handed in as onSubmitSuccess; it is the
                            // only pop set up here, so the return to home after Back goes through
                            // it.
                            FullPhotoScreen(viewModel, onSubmitSuccess = { nav.popBackStack() })
                        }
                    }
                }
            }
            // runOnIdle waits for the first composition, so nav is assigned before navigate is
            // called.
            runOnIdle { nav.navigate(FullPhoto("/tmp/no-such-photo.png")) }
            onNodeWithContentDescription("Back").performClick()
            onNodeWithText("home").assertExists()
            // Keeps only the text after the route's last dot, to compare with HomeRoute's simple
            // name below.
            route = nav.currentDestination?.route?.substringAfterLast('.')
        } }
        assertEquals("/tmp/no-such-photo.png", shownPath)
        assertEquals(HomeRoute::class.simpleName, route)
    }
}
