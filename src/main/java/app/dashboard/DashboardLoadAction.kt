/*
 * Runs the view model's suspending loadDashboard for a coroutine caller.
 */
package app.dashboard

class DashboardLoadAction(
    private val viewModel: ChapterBookmarkViewModel
) {
    suspend fun runLoad() {
        viewModel.loadDashboard()
    }
}
