package app.home.graph

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.toRoute
import androidx.compose.runtime.Composable
import app.audio.ui.AudioBookScreen
import app.audio.ui.AudioHomeScreen
import app.audio.ui.AudioListScreen
import app.audio.ui.NowPlayingScreen
import app.navigation.NavRouter
import app.reels.ui.SavedReelsScreen
import com.selvario.home.navigation.AudioBookRoute
import com.selvario.home.navigation.AudioListRoute
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.FullPhoto
import com.selvario.home.navigation.ReelsRoute
import com.selvario.home.navigation.StaffRoute
import staff.ui.StaffActions
import staff.ui.staffRouteScreen

@Composable
private fun NowPlayingDestination(navController: NavController) {
    NowPlayingScreen(onBack = { onNowPlayingBack(navController) })
}

@Composable
private fun StaffDestination(navController: NavController, backStackEntry: NavBackStackEntry) {
    // The cast assumes this entry belongs to a StaffRoute destination; an entry for any other
    // route type throws ClassCastException here.
    val route = backStackEntry.toRoute<StaffRoute>()
    // Destructuring follows the route's property order, not the names. staffType and source are
    // both String?, so reordering StaffRoute's properties would swap them without a compile error.
    val (staffId, staffType, source) = route
    staffRouteScreen(
        staffId = staffId,
        staffType = staffType,
        source = source,
        actions = StaffActions(
            onBack = { onStaffBack(navController) },
            onStaffClick = { id, type, src -> navigateToStaff(navController, id, type, src) },
            onCourseClick = { courseId, isPackage -> navigateToCourseDetail(navController, courseId, isPackage) },
            onPhotoClick = { url -> navigateToFullPhoto(navController, url) },
        ),
    )
}

@Composable
private fun AudioHomeDestination(navController: NavController) {
    AudioHomeScreen(
        false,
        onBack = { onAudioHomeBack(navController) },
        onAudioClick = { audioId -> navigateToAudioBook(navController, audioId) },
        onSeeAllClick = navigateToAudioList@{ kind, title ->
            navigateToAudioList(navController, kind, title)
        },
    )
}

@Composable
private fun AudioBookDestination(navController: NavController, backStackEntry: NavBackStackEntry) {
    val route = backStackEntry.toRoute<AudioBookRoute>()
    // Positional destructuring: audioId comes first and source second, matching AudioBookRoute's
    // declared property order.
    val (audioId, source) = route
    AudioBookScreen(
        audioId = audioId,
        source = source,
        onBack = { onAudioBookBack(navController) },
        onCourseClick = { courseId -> navigateToCourse(navController, courseId) },
    )
}

@Composable
private fun AudioListDestination(navController: NavController, backStackEntry: NavBackStackEntry) {
    val route = backStackEntry.toRoute<AudioListRoute>()
    // kind and title are both String, so a change in AudioListRoute's property order would still
    // compile but swap the two values.
    val (kind, title) = route
    AudioListScreen(
        kind = kind,
        title = title,
        onBack = { onAudioListBack(navController) },
        onAudioClick = { audioId -> navigateToAudioBookFromList(navController, audioId) },
    )
}

@Composable
private fun SavedReelsDestination(navController: NavController) {
    SavedReelsScreen(
        onBack = { onSavedReelsBack(navController) },
        onReelClick = { reelId -> navigateToReels(navController, reelId) },
    )
}

private fun onStaffBack(navController: NavController) {
    popIfCompleted(navController)
}

private fun navigateToStaff(
    navController: NavController,
    staffId: String,
    staffType: String?,
    source: String?,
) {
    NavRouter.navigate(
        navController,
        StaffRoute(
            staffId = staffId,
            staffType = staffType,
            source = source,
        ),
    )
}

private fun navigateToCourseDetail(
    navController: NavController,
    courseId: String,
    isPackage: Boolean,
) {
    // isPackage becomes the second CourseDetail argument as a literal: true sends "PACKAGE" and
    // false sends "COURSE".
    NavRouter.navigate(
        navController,
        CourseDetail(
            courseId,
            if (isPackage) "PACKAGE" else "COURSE",
        ),
    )
}

private fun navigateToFullPhoto(
    navController: NavController,
    url: String,
) {
    NavRouter.navigate(navController, FullPhoto(url))
}

private fun onAudioHomeBack(navController: NavController) {
    popIfCompleted(navController)
}

private fun navigateToAudioBook(
    navController: NavController,
    audioId: String,
) {
    // Only audioId is passed, so the route's source takes its default value.
    NavRouter.navigate(
        navController,
        AudioBookRoute(
            audioId = audioId,
        ),
    )
}

private fun navigateToAudioList(
    navController: NavController,
    kind: String,
    title: String,
) {
    NavRouter.navigate(
        navController,
        AudioListRoute(
            kind = kind,
            title = title,
        ),
    )
}

private fun onAudioBookBack(navController: NavController) {
    popIfCompleted(navController)
}

private fun navigateToCourse(
    navController: NavController,
    courseId: String,
) {
    // Courses opened from an audio book always go out as "COURSE", never "PACKAGE", unlike
    // navigateToCourseDetail.
    NavRouter.navigate(
        navController,
        CourseDetail(
            courseId,
            "COURSE",
        ),
    )
}

private fun onAudioListBack(navController: NavController) {
    popIfCompleted(navController)
}

private fun navigateToAudioBookFromList(
    navController: NavController,
    audioId: String,
) {
    // This builds the same AudioBookRoute as navigateToAudioBook, with source left at its default.
    // The list origin is not recorded in the route.
    NavRouter.navigate(
        navController,
        AudioBookRoute(
            audioId = audioId,
        ),
    )
}

private fun onNowPlayingBack(navController: NavController) {
    popIfCompleted(navController)
}

private fun onSavedReelsBack(navController: NavController) {
    popIfCompleted(navController)
}

private fun navigateToReels(
    navController: NavController,
    reelId: String,
) {
    // Only the tapped reel's id is carried; ReelsRoute gets nothing else from the saved list.
    NavRouter.navigate(navController, ReelsRoute(reelId))
}
