/*
 * Loads the page after the current one by reading pageIndex and passing the incremented number to
 * loadBooks, together with the search text and the shared Compose states.
 */
package app.audio.ui

import com.selvario.audio.AudioTrack
import com.selvario.audio.AudioBookRepository
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class NextPageLoader(
    private val pageIndex: MutableIntState,
    private val text: String,
    private val repository: AudioBookRepository,
    private val loading: MutableState<Boolean>,
    private val tracks: MutableState<List<AudioTrack>>,
    private val hasMore: MutableState<Boolean>,
) {
    suspend fun runLoad(scope: CoroutineScope) {
        // For example, a pageIndex of 2 asks loadBooks for page 3.
        val nextPage = pageIndex.intValue + 1
        loadBooks(text, repository, loading, tracks, hasMore, pageIndex, nextPage)
    }
}
