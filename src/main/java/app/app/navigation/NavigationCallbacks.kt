/*
 * Holds navigation actions as function values that callers invoke to change destination; the class
 * runs no navigation logic of its own.
 */
package app.navigation

/**
 * Only goTab must be supplied; every other action defaults to a lambda that ignores its arguments
 * and does nothing.
 */
class NavigationCallbacks(
    val goTab: (String) -> Unit,
    val goSearch: () -> Unit = {},
    val goAskAi: () -> Unit = {},
    val goDownloads: () -> Unit = {},
    val goTransactions: () -> Unit = {},
    val goProgress: () -> Unit = {},
    val goResults: () -> Unit = {},
    val goPracticeTests: () -> Unit = {},
    val goEditProfile: () -> Unit = {},
    val goCalendar: () -> Unit = {},
    val goCourse: (String, Boolean) -> Unit = { _, _ -> },
    val goCategory: (String, String) -> Unit = { _, _ -> },
    val goReel: (String) -> Unit = {},
    val openUri: (String) -> Unit = {}
)
