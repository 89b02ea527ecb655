package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController

// Builds the navigation callbacks for the home screen and passes them to HomeScreen.
object HomeNavigationGraph {

    /**
     * Call this only from a composable context. Nothing navigates during composition. Each lambda
     * runs only when HomeScreen invokes it, and it passes navController plus that callback's own
     * arguments, in the same order, to one open... helper.
     */
    @Composable
    fun homeGraph(
        navController: NavController,
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        HomeScreen(
            /* onLogoutClick = */{

                // Callbacks with no parameters send no data onward, so the helper gets only
                // navController.
                navigateToAuth(navController)
            },
            /* onDeleteClick = */{

                openInstructor(navController)
            },
            /* onLogout2Click = */{

                openLeaderboard(navController)
            },
            /* onCourseClick = */{ string, string2, string3, string4 ->
                openPelleDor(
                    navController,
                    string,
                    string2,
                    string3,
                    string4
                )
            },
            /* onJobCategoryClick = */{ string ->
                openSectionCategory(
                    navController,
                    string
                )
            },
            /* onPolicyClick = */{ i ->
                openPolicies(
                    navController,
                    i
                )
            },
            /* onVideoClick = */{ string, string2 ->
                openVideoViewer2(
                    navController,
                    string,
                    string2
                )
            },
            /* onTermsAndConditionsClick = */{

                openCourses(navController)
            },
            /* onRefundClick = */{ string, string2 ->
                openCourseDetail3(
                    navController,
                    string,
                    string2
                )
            },
            /* onLoginClick = */{ string, string2 ->
                openPdfViewer2(
                    navController,
                    string,
                    string2
                )
            },
            /* onEnrollClick = */{ string, string2 ->
                openCategoryCourse(
                    navController,
                    string,
                    string2
                )
            },
            /* onNoticeClick = */{ string ->
                openNoticeList(
                    navController,
                    string
                )
            },
            /* onFullPhotoClick = */{ string ->
                openFullPhoto(
                    navController,
                    string
                )
            },
            /* onTestClick = */{ string, string2, string3 ->
                openTestInstruction(
                    navController,
                    string,
                    string2,
                    string3
                )
            },
            /* onSearchClick = */{

                openSearch(navController)
            },
            /* onMessageClick = */{ string, string2 ->
                openChatThread(
                    navController,
                    string,
                    string2
                )
            },
            /* onLogoutFinalClick = */{

                openChat(navController)
            },
            /* onNoInternetClick = */{

                openLearn(navController)
            },
            /* onLearningProgressClick = */{

                openLearnProgress(navController)
            },
            /* onReelsClick = */{ string ->
                openReels(
                    navController,
                    string
                )
            },
            /* onRelatedClick = */{ string, string2 ->
                openReelsWithId(
                    navController,
                    string,
                    string2
                )
            },
            /* onReelsFeedClick = */{

                openTests(navController)
            },
            /* onSupportTicketClick = */{

                openPayments(navController)
            },
            /* onStudentFrontClick = */{ string ->
                openDelivery(
                    navController,
                    string
                )
            },
            /* onAIMentorClick = */{ string, string2 ->
                openAttendance(
                    navController,
                    string,
                    string2
                )
            },
            /* onOflineCourseClick = */{ string, string2 ->
                openHr(
                    navController,
                    string,
                    string2
                )
            },
            /* onCareerCounsellingClick = */{ string, string2 ->
                openPayroll(
                    navController,
                    string,
                    string2
                )
            },
            /* onLearningDashboardClick = */{ string, string2 ->
                openAccounts(
                    navController,
                    string,
                    string2
                )
            },
            /* onLiveClassClick = */{

                openWallet(navController)
            },
            /* onBookLiveClassClick = */{ string ->
                openAudioBook(
                    navController,
                    string
                )
            },
            /* onAudioClick = */{ string, string2 ->
                openAudioList(
                    navController,
                    string,
                    string2
                )
            },
            /* onOurStaffClick = */{ string, string2, string3 ->
                openStaff(
                    navController,
                    string,
                    string2,
                    string3
                )
            },
            /* onOrganizationStructure = */{

                // This is the last positional argument. Adding a callback to HomeScreen means
                // inserting its lambda at the matching position here, not just appending it.
                openProfile(navController)
            }
        )
    }

}
