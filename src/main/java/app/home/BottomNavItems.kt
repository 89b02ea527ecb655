package app.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.LocalLibrary
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Person
import com.selvario.home.navigation.HomeRoute
import com.selvario.home.navigation.LibraryRoute
import com.selvario.home.navigation.NotificationsRoute
import com.selvario.home.navigation.ProfileRoute

/**
 * Every entry sets only the vector icons, leaving the drawable icons null, and passes the same vector
 * for both states, so an item's icon looks the same selected or not.
 */
val destinations: List<BottomNavDestination<out Any>> =
    listOf(
        BottomNavDestination(
            name = "Home",
            route = HomeRoute,
            iconUnselectedVector = Icons.Rounded.Home,
            iconSelectedVector = Icons.Rounded.Home,
        ),
        BottomNavDestination(
            name = "Library",
            route = LibraryRoute,
            iconUnselectedVector = Icons.Rounded.LocalLibrary,
            iconSelectedVector = Icons.Rounded.LocalLibrary,
        ),
        BottomNavDestination(
            name = "Notifications",
            route = NotificationsRoute,
            iconUnselectedVector = Icons.Rounded.Notifications,
            iconSelectedVector = Icons.Rounded.Notifications,
        ),
        BottomNavDestination(
            name = "Profile",
            route = ProfileRoute,
            iconUnselectedVector = Icons.Rounded.Person,
            iconSelectedVector = Icons.Rounded.Person,
        ),
    )
