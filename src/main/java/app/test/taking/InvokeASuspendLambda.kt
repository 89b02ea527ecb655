/*
 * Wraps a call to a() on the held at instance as a suspend lambda, ignoring the scope.
 */
package app.test.taking

import androidx.compose.material3.at
import kotlinx.coroutines.CoroutineScope

private class InvokeASuspendLambda(
    private val section: at,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        section.a()
    }
}
