package goods

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Tells the screens that keep server data on show that the data changed and wants reading again. */
class GoodsStore {
    private val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    fun updates(): Flow<Unit> = changes.asSharedFlow()

    fun changed() {
        changes.tryEmit(Unit)
    }
}
