/*
 * A suspend lambda that ignores its CoroutineScope argument and calls b() on the held loader on
 * each invocation.
 */
package app.test.taking

import androidx.compose.material3.al_2
import kotlinx.coroutines.CoroutineScope

internal class FirstSuspendLambda(
    private val loader: al_2
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loader.b()
    }
}
