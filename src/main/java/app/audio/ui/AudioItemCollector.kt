package app.audio.ui

import androidx.compose.runtime.MutableState
import com.selvario.audio.AudioBookRepository
import com.selvario.audio.AudioFavourites
import com.selvario.audio.AudioOpenRequest
import com.selvario.audio.AudioPlay
import kotlinx.coroutines.flow.FlowCollector
import network.EnrollResult

/** Opens a requested lesson: a book is added from the course and its page opened,
 *  a song plays on its own, anything else shows its audio play. A failed lookup
 *  shows a message; a 403 means audio is not enabled for the institute. */
internal class AudioItemCollector(
    private val repository: AudioBookRepository,
    private val favourites: AudioFavourites,
    private val openBook: (bookId: String, lessonId: String) -> Unit,
    private val playState: MutableState<AudioPlay?>,
    private val errorState: MutableState<String?>,
) : FlowCollector<AudioOpenRequest> {
    /**
     * Each request is handled fully before the next is collected.
     */
    override suspend fun emit(value: AudioOpenRequest) {
        when (val result = repository.fetchItem(value.lessonId)) {
            is EnrollResult.Success -> {
                // A success without data is ignored.
                val item = result.data ?: return
                when {
                    // The type check comes first, so a book is opened as a book even if it is also
                    // marked as a song.
                    item.type == "book" -> {
                        val book = item.book ?: return
                        // The book is added before the page opens so the page can find it.
                        repository.addFromCourse(book.id, value.lessonId, item.label)
                        openBook(book.id, value.lessonId)
                    }
                    item.isSong && item.track != null ->
                        // The song plays as a one-track queue.
                        favourites.playTracks(listOf(item.track!!), 0, value.lessonId)
                    else -> playState.value = item.play
                }
            }
            is EnrollResult.Error -> errorState.value =
                if (result.code == 403) "Audio is not switched on for this institute yet."
                else result.message ?: "Could not open this lesson"
            else -> Unit
        }
    }
}
