package app.test.taking

import hR.f
import hR.h
import hR.j_2
import kotlinx.coroutines.CoroutineScope

private class ReadBytesSuspendLambda(
    private val item: f,
    private val viewModel: SubjectiveTestViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If j_2.a throws, onBytesRead is never called.
        val bytes = j_2.a(item)
        viewModel.onBytesRead(bytes, h.a(item))
    }
}
