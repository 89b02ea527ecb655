/*
 * Plays audio books through AudioFavourites, with AudioPlayback's sink factory set to
 * RecordingSink. That sink notes each loaded MediaSource and echoes play, pause and seek back to
 * its listener. The test lists the library through AudioBookRepository, plays the second track of
 * a book and saves the position by pausing. A second AudioFavourites built on the same Koin
 * dependency then reads that position back. Each AudioFavourites is configured with the config's
 * base URL and token before it plays or restores.
 */
package com.selvario.audio

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import network.AuthApi
import network.EnrollResult
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The audio library and the play queue against the stand-in, with an engine that only records. */
class AudioFavouritesTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin
    private val loaded = mutableListOf<MediaSource>()

    /**
     * Each load adds to loaded and reports play as requested. seek reports the position against a
     * fixed length of 120_000 ms.
     */
    private inner class RecordingSink : AudioSink {
        override var listener: PlaybackListener? = null
        override fun load(source: MediaSource, startMs: Long, play: Boolean) {
            loaded += source
            listener?.onStateChanged(play, false)
        }
        override fun onMediaLoaded(source: MediaSource, playWhenReady: Boolean, resetClock: Boolean) {}
        override fun resume() = listener?.onStateChanged(true, false) ?: Unit
        override fun pause() = listener?.onStateChanged(false, false) ?: Unit
        override fun seek(position: Long) = listener?.onProgress(position, 120_000L) ?: Unit
        override fun setRate(value: Float) {}
        override fun setVolume2(value: Float) {}
        override fun stop() {}
    }

    @BeforeEach
    fun start() {
        standIn = StandInKoin("audio-test", dir, audioModule)
        // Every sink that the factory hands out in this test is a RecordingSink that writes into
        // loaded.
        AudioPlayback.setSinkFactory { RecordingSink() }
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `plays a book from the stand-in and restores where it stopped`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val repository = standIn.koin.get<AudioBookRepository>()
        repository.refresh(true)
        val config = repository.config.value!!
        assertTrue(config.enabled)

        val home = (repository.home() as EnrollResult.Success).data!!
        assertEquals(listOf("Audio books", "Quick revision", "Study tips"), home.sections.map { it.title })
        val page2 = (repository.list("revision", 2) as EnrollResult.Success).data!!
        assertEquals(listOf("as-8", "as-9", "as-10", "as-11", "as-12"), page2.tracks.map { it.id })
        assertEquals(false, page2.hasMore)

        val book = (repository.book("ab-1") as EnrollResult.Success).data!!
        val favourites = standIn.koin.get<AudioFavourites>()
        favourites.configure(config.baseUrl, config.authToken)
        favourites.playTracks(book.tracks, 1, book.id)
        // Index 1 of the book's tracks is at-2, loaded from the stub's media path on its own port.
        assertEquals("http://127.0.0.1:${standIn.stub.port}/api/audio/media/at-2.wav", loaded.single().url)
        favourites.seekTo(42_000L)
        favourites.togglePlayPause()          // pausing saves the position
        assertEquals(false, favourites.queue.value.isPlaying)

        // A second AudioFavourites over the same dependency sees the position that the pause
        // saved.
        val again = AudioFavourites(standIn.koin.get())
        again.configure(config.baseUrl, config.authToken)
        // This tries up to 50 times, 100 ms apart (about 5 s), until restore leaves the queue
        // active.
        repeat(50) {
            if (!again.queue.value.isActive) { again.restore(); delay(100) }
        }
        assertEquals("at-2", again.queue.value.currentTrack?.id)
        assertEquals(42_000L, again.progress.value.positionMs)

        // Signing out stops the player; after the next sign-in's restore, play loads the track again.
        favourites.stop()
        repeat(50) {
            if (!favourites.queue.value.isActive) { favourites.restore(); delay(100) }
        }
        // Counting loads before the toggle shows that play loads the source again instead of only
        // resuming it.
        val before = loaded.size
        favourites.togglePlayPause()
        assertEquals(before + 1, loaded.size)
        assertTrue(favourites.queue.value.isPlaying)

        val lesson = (repository.fetchItem("l-101") as EnrollResult.Success).data!!
        assertEquals("ab-1", lesson.book?.id)
    }
}
