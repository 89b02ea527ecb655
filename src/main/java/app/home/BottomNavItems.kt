package app.home

import com.selvario.home.navigation.HomeRoute
import com.selvario.home.navigation.LibraryRoute
import com.selvario.home.navigation.NotificationsRoute
import com.selvario.home.navigation.ProfileRoute

/**
 * Every entry sets only the vector icons, leaving the e_2 icons null, and passes the same vector
 * for both states, so an item's icon looks the same selected or not.
 */
val destinations: List<BottomNavDestination<out Any>> =
    listOf(
        BottomNavDestination(
            name = "Home",
            route = HomeRoute,
            iconUnselectedVector = R.k_2.a(M.a.d.a),
            iconSelectedVector = R.k_2.a(M.a.d.a),
        ),
        BottomNavDestination(
            name = "Library",
            route = LibraryRoute,
            iconUnselectedVector = R.n.a(M.a.d.a),
            iconSelectedVector = R.n.a(M.a.d.a),
        ),
        BottomNavDestination(
            name = "Notifications",
            route = NotificationsRoute,
            iconUnselectedVector = R.r_2.a(M.a.d.a),
            iconSelectedVector = R.r_2.a(M.a.d.a),
        ),
        BottomNavDestination(
            name = "Profile",
            route = ProfileRoute,
            iconUnselectedVector = R.m_2.a(M.a.d.a),
            iconSelectedVector = R.m_2.a(M.a.d.a),
        ),
    )
