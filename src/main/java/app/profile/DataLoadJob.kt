package app.profile

import com.selvario.goods.ProfileViewModel

private class DataLoadJob(private val viewModel: ProfileViewModel) {
    /**
     * Returns whatever reload returns; any exception from it reaches the caller.
     */
    suspend fun runSuspend() = viewModel.reload()
}
