package app.status

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Asks the status to be loaded again from anywhere in the app (a security event, a resume). */
class StatusRefresher {

    private val _requests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val requests: SharedFlow<Unit> = _requests.asSharedFlow()

    fun refresh() {
        _requests.tryEmit(Unit)
    }
}
