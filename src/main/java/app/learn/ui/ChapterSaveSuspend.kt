/*
 * A suspend function object that ignores its scope argument and calls d on the held target.
 */
package app.learn.ui

import androidx.compose.material3.cc
import kotlinx.coroutines.CoroutineScope

private data class ChapterSaveSuspend(private val target: cc) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        target.d()
    }
}
