package shell

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * The bottom bar App draws over the signed-in app. The tabs (Home, Profile, ... see
 * app.home.HomeScreen) are drawn by HomeScreen itself, in its Scaffold, and switch inside that one
 * HomeRoute entry; every other home route is a full screen with its own back arrow. So this bar
 * draws nothing: a second tab bar here would stand over HomeScreen's own.
 */
@Composable
fun HomeBottomBar(navController: NavController) {
}
