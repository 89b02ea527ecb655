package com.selvario.audio

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Lessons anywhere in the app ask here for their audio; the audio host collects the requests. */
object AudioCatalog {
    private val requests = MutableSharedFlow<AudioOpenRequest>(extraBufferCapacity = 8)

    val openRequests: SharedFlow<AudioOpenRequest> = requests.asSharedFlow()

    fun open(lessonId: String) {
        requests.tryEmit(AudioOpenRequest(lessonId))
    }
}

/** Holds the factory of the audio engine; App.kt sets it to [createAudioSink]. */
object AudioPlayback {
    @Volatile
    private var factory: (() -> AudioSink)? = null

    fun setSinkFactory(factory: () -> AudioSink) {
        this.factory = factory
    }

    /** A new engine, or null before the app has set its factory. */
    fun newSink(): AudioSink? = factory?.invoke()
}
