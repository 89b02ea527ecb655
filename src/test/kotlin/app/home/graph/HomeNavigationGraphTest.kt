package app.home.graph

import androidx.compose.material3.Text
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import app.navigation.NavRouter
import com.selvario.home.navigation.LibraryRoute
import com.selvario.home.navigation.TestInstruction
import navigation.homeGraph
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class HomeNavigationGraphTest {
    @Test
    fun routeArgumentsArriveThroughTheHomeGraphsHost() = runComposeUiTest {
        lateinit var nav: NavHostController
        setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = LibraryRoute) {
                homeGraph(nav)
                composable<LibraryRoute> { Text("library") }
                // TestInstruction's own screen is not in the build yet; this stands in for it.
                composable<TestInstruction> { entry ->
                    val route = entry.toRoute<TestInstruction>()
                    Text("${route.testId}|${route.courseId}|${route.mode}|${route.testName}")
                }
            }
        }
        onNodeWithText("library").assertExists()
        runOnIdle { NavRouter.navigate(nav, TestInstruction(testId = "t1", courseId = "c9", mode = "MCQ")) }
        onNodeWithText("t1|c9|MCQ|null").assertExists()
    }
}
