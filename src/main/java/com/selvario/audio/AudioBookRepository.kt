package com.selvario.audio

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import network.EnrollResult
import network.apiBaseUrl

/**
 * The audio library as the screens see it: the institute's audio [config], the home sections,
 * books, lists and the lessons' audio, from [AudioApi].
 */
class AudioBookRepository(
    private val api: AudioApi,
    baseUrl: String = apiBaseUrl(),
    private val queue: AudioFavourites? = null,
) {

    private val configState = MutableStateFlow<AudioConfig?>(null)

    /** Null until [refresh] has answered; then whether audio is on and where its service is. */
    val config: StateFlow<AudioConfig?> = configState.asStateFlow()

    private val books = mutableMapOf<String, AudioBook>()

    /** Makes the media URLs the server sends relative to its base URL whole. */
    val trackLocalizer = TrackLocalizer(baseUrl)

    /** The config as [config] holds it. */
    fun configFlow(): StateFlow<AudioConfig?> = config

    /** Loads the config; with [force] also when it is already loaded. */
    suspend fun refresh(force: Boolean = false) {
        if (!force && configState.value != null) return
        when (val result = api.config()) {
            is EnrollResult.Success -> configState.value = result.data
            // 403: audio is not switched on for this institute.
            is EnrollResult.Error -> if (result.code == 403) configState.value = AudioConfig(false, "", "")
        }
    }

    /** Forgets everything loaded for the signed-out user. */
    fun clear() {
        configState.value = null
        synchronized(books) { books.clear() }
    }

    /** Stops what the player is playing (the home screen calls it as it goes after log-out). */
    fun stop() {
        queue?.stop()
    }

    /** The sections as the service gives them; the home screen's rows localize their tracks. */
    suspend fun home(): EnrollResult<AudioHome> = api.home()

    suspend fun book(id: String): EnrollResult<AudioBook> {
        synchronized(books) { books[id] }?.let { return EnrollResult.Success(it) }
        return when (val result = api.book(id)) {
            is EnrollResult.Success -> {
                val book = result.data?.let { localize(it) }
                if (book != null) synchronized(books) { books[id] = book }
                EnrollResult.Success(book)
            }
            is EnrollResult.Error -> result
        }
    }

    suspend fun list(kind: String, page: Int): EnrollResult<AudioPage> = when (val result = api.list(kind, page)) {
        is EnrollResult.Success -> EnrollResult.Success(result.data?.let { p -> p.copy(tracks = p.tracks.map(trackLocalizer::localize)) })
        is EnrollResult.Error -> result
    }

    /** What the lesson's audio is (a book, a song or a play card). */
    suspend fun fetchItem(lessonId: String): EnrollResult<AudioItem> = when (val result = api.lesson(lessonId)) {
        is EnrollResult.Success -> EnrollResult.Success(result.data?.let { item ->
            item.copy(book = item.book?.let { localize(it) }, track = item.track?.let(trackLocalizer::localize))
        })
        is EnrollResult.Error -> result
    }

    /** Adds the course's book to the library, so its page can find it. */
    suspend fun addFromCourse(bookId: String, lessonId: String, label: String) {
        val result = api.addFromCourse(bookId, lessonId, label)
        if (result is EnrollResult.Success) {
            result.data?.let { book -> synchronized(books) { books[book.id] = localize(book) } }
        }
    }

    private fun localize(book: AudioBook): AudioBook = book.copy(
        artworkUri = book.artworkUri?.let(trackLocalizer::absolute),
        tracks = book.tracks.map(trackLocalizer::localize),
    )

    /** Resolves a track's relative media and art URLs against [baseUrl]. */
    class TrackLocalizer(private val baseUrl: String) {
        fun absolute(url: String): String =
            if (url.isBlank() || url.contains("://")) url else baseUrl.trimEnd('/') + "/" + url.trimStart('/')

        fun localize(track: AudioTrack): AudioTrack = track.copy(
            url = absolute(track.url),
            artworkUri = track.artworkUri?.let(::absolute),
        )
    }
}
