package com.selvario.audio

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import org.koin.mp.KoinPlatform

/**
 * The video player's hook into the audio books: [events] tells when audio starts playing (so
 * the video gives way), [stop] ends the audio when a video plays.
 */
object PillKind {
    private fun favourites(): AudioFavourites? =
        runCatching { KoinPlatform.getKoin().getOrNull<AudioFavourites>() }.getOrNull()

    fun events(): Flow<Unit> =
        (favourites()?.queue ?: return flowOf()).map { it.isPlaying }.drop(1).filter { it }.map { }

    fun stop() {
        favourites()?.stop()
    }
}
