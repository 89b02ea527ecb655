/*
 * Adapts the view model's reload into a standalone suspend entry point.
 */
package app.profile

internal class DataLoadJob(private val viewModel: ProfileViewModel) {
    suspend fun runSuspend() = viewModel.reload()
}
