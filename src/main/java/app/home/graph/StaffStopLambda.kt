/*
 * Suspend callback on a coroutine scope that calls stop on the enroll repository.
 */
package app.home.graph

import com.selvario.staff.EnrollRepository
import kotlinx.coroutines.CoroutineScope

internal class StaffStopLambda(
    private val store: EnrollRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        store.stop()
    }
}
