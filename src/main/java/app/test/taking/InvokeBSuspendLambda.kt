/*
 * Wraps a call to b() on the held at instance as a suspend lambda, ignoring the scope.
 */
package app.test.taking

import androidx.compose.material3.at
import kotlinx.coroutines.CoroutineScope

private class InvokeBSuspendLambda(
    private val section: at,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        section.b()
    }
}
