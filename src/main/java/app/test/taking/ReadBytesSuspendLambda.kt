/*
 * Reads a picked file's whole contents inside a suspend lambda, then hands the bytes and the
 * file's name to the view model.
 */
package app.test.taking

import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.name
import io.github.vinceglb.filekit.readBytes
import kotlinx.coroutines.CoroutineScope

internal class ReadBytesSuspendLambda(
    private val item: PlatformFile,
    private val viewModel: SubjectiveTestViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If readBytes throws, onBytesRead is never called.
        val bytes = item.readBytes()
        // This call runs only after readBytes has returned the full array.
        viewModel.onBytesRead(bytes, item.name)
    }
}
