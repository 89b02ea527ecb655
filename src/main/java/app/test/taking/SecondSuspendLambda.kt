/*
 * A suspend lambda that leaves its CoroutineScope argument unused and calls a() on the held loader
 * on each invocation.
 */
package app.test.taking

import androidx.compose.material3.al_2
import kotlinx.coroutines.CoroutineScope

internal class SecondSuspendLambda(
    private val loader: al_2
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loader.a()
    }
}
