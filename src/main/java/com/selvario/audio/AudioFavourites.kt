/*
 * Keeps the play queue and playback position as StateFlows and drives a single AudioSink, made on
 * the first load from AudioPlayback and reused afterwards. The sink reports back through listener:
 * progress moves the position, any stop saves it, and the end of a track moves to the next unless
 * sleepAtEnd is set. Every change of track saves first, then updates the queue, then loads, so the
 * saved position belongs to the track being left. Saving and restoring need configure first;
 * without a base URL and token both do nothing.
 */
package com.selvario.audio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.EnrollResult

/**
 * The play queue and its playback through an [AudioSink] from [AudioPlayback]. The position is
 * kept with the audio service ([configure]) when a track is paused, changed or stopped, and
 * [restore] brings the last queue back, paused where it stopped.
 */
class AudioFavourites(
    private val api: AudioApi,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    private val queueState = MutableStateFlow(PlayQueue())
    val queue: StateFlow<PlayQueue> = queueState.asStateFlow()

    private val progressState = MutableStateFlow(PlaybackPosition())
    val progress: StateFlow<PlaybackPosition> = progressState.asStateFlow()

    private var baseUrl: String? = null
    private var token: String? = null
    private var sink: AudioSink? = null
    /**
     * True once a source has been given to the sink. stop clears it, so togglePlayPause then
     * reloads the track rather than resuming.
     */
    private var sinkLoaded = false

    private val listener = object : PlaybackListener {
        override fun onProgress(positionMs: Long, durationMs: Long) {
            progressState.value = PlaybackPosition(positionMs, durationMs)
        }

        override fun onStateChanged(playing: Boolean, buffering: Boolean) {
            // Any state change from the engine also clears a shown error.
            queueState.update { it.copy(isPlaying = playing, isBuffering = buffering, errorMessage = null) }
            // Every time playback stops, pauses included, the position is sent to the audio
            // service.
            if (!playing) savePosition()
        }

        override fun onCompleted() {
            // At the end of the last track, or with sleepAtEnd set, playback stops and sleepAtEnd
            // is cleared. The position is set to the duration so the bar shows full.
            if (queueState.value.hasNext && !queueState.value.sleepAtEnd) next() else {
                queueState.update { it.copy(isPlaying = false, isBuffering = false, sleepAtEnd = false) }
                progressState.update { it.copy(positionMs = it.durationMs) }
            }
        }

        override fun onError(message: String) {
            queueState.update { it.copy(isPlaying = false, isBuffering = false, errorMessage = message) }
        }
    }

    /** Where the audio service answers and the token it takes. */
    fun configure(baseUrl: String, authToken: String) {
        this.baseUrl = baseUrl
        this.token = authToken
    }

    /** Brings back the last queue from the audio service, paused at its position. */
    suspend fun restore() {
        // Does nothing while a track is current, so a restore never replaces a queue the user has
        // started.
        if (queueState.value.isActive) return
        val base = baseUrl ?: return
        val key = token ?: return
        val saved = (api.savedPosition(base, key) as? EnrollResult.Success)?.data ?: return
        val index = saved.queue.indexOfFirst { it.id == saved.trackId }
        // A null saved track id, or one that is not in the saved queue, gives -1, and nothing is
        // restored.
        if (index < 0) return
        // Only the state is set and the sink is not loaded, so the first togglePlayPause loads the
        // track at the saved position.
        queueState.value = PlayQueue(tracks = saved.queue, currentIndex = index)
        progressState.value = PlaybackPosition(saved.positionMs, saved.queue[index].durationMs)
    }

    /** Replaces the queue with [tracks] and plays the one at [index]. */
    fun playTracks(tracks: List<AudioTrack>, index: Int, source: String?) {
        if (tracks.isEmpty()) return
        // For example, index 7 on a 3-track list starts at the last track. The speed carries into
        // the new queue while the sleep settings reset.
        val start = index.coerceIn(0, tracks.lastIndex)
        queueState.value = PlayQueue(tracks = tracks, currentIndex = start, source = source, speed = queueState.value.speed)
        load(0L, true)
    }

    fun togglePlayPause() {
        val state = queueState.value
        if (!state.isActive) return
        val engine = sink
        when {
            state.isPlaying -> engine?.pause()
            // With no engine, or after stop, pressing play loads the track again at the shown
            // position.
            engine == null || !sinkLoaded -> load(progressState.value.positionMs, true)
            else -> engine.resume()
        }
        // isPlaying turns false at once rather than waiting for onStateChanged.
        if (state.isPlaying) queueState.update { it.copy(isPlaying = false, isBuffering = false) }
    }

    fun next() {
        val state = queueState.value
        // On the last track hasNext is false, so next does nothing and does not wrap around.
        if (!state.hasNext) return
        savePosition()
        queueState.value = state.copy(currentIndex = state.currentIndex + 1, errorMessage = null)
        load(0L, true)
    }

    /** Back to the start of the track after its first 3 s, else to the track before. */
    fun previous() {
        val state = queueState.value
        if (!state.isActive) return
        // For example, at 4 s the track restarts and at 2 s it goes back one track; on the first
        // track it always restarts.
        if (progressState.value.positionMs > 3000 || !state.hasPrevious) {
            seekTo(0L)
            return
        }
        savePosition()
        queueState.value = state.copy(currentIndex = state.currentIndex - 1, errorMessage = null)
        load(0L, true)
    }

    fun seekTo(positionMs: Long) {
        if (!queueState.value.isActive) return
        val duration = progressState.value.durationMs
        // While the duration is unknown (0), only negative targets are clamped; for example,
        // seekTo(-500) becomes 0.
        val target = if (duration > 0) positionMs.coerceIn(0L, duration) else positionMs.coerceAtLeast(0L)
        progressState.update { it.copy(positionMs = target) }
        sink?.seek(target)
    }

    fun skipBy(deltaMs: Long) = seekTo(progressState.value.positionMs + deltaMs)

    fun setSpeed(speed: Float) {
        queueState.update { it.copy(speed = speed) }
        sink?.setRate(speed)
    }

    private var sleepJob: Job? = null

    /** Pauses after [minutes]; 0 turns the sleep timer off. */
    fun sleepIn(minutes: Int) {
        sleepJob?.cancel()
        queueState.update { it.copy(sleepMinutes = minutes, sleepAtEnd = false) }
        if (minutes <= 0) return
        sleepJob = scope.launch {
            // For example, sleepIn(15) waits 900 000 ms. A new timer, sleepAtEnd or stop cancels
            // the job.
            delay(minutes * 60_000L)
            queueState.update { it.copy(sleepMinutes = 0) }
            if (queueState.value.isPlaying) togglePlayPause()
        }
    }

    /** Pauses when the current track ends instead of going on to the next. */
    fun sleepAtEnd() {
        sleepJob?.cancel()
        queueState.update { it.copy(sleepMinutes = 0, sleepAtEnd = true) }
    }

    /** Plays the queue's track at [index]. */
    fun jumpTo(index: Int) {
        val state = queueState.value
        if (index !in state.tracks.indices || index == state.currentIndex) return
        savePosition()
        queueState.value = state.copy(currentIndex = index, errorMessage = null)
        load(0L, true)
    }

    /** Takes the track at [index] out of the queue; the playing one stays. */
    fun removeAt(index: Int) {
        val state = queueState.value
        if (index !in state.tracks.indices || index == state.currentIndex) return
        val tracks = state.tracks.toMutableList().also { it.removeAt(index) }
        // Removing a track before the current one shifts the index down. For example, removing 1
        // while on 3 keeps the same track, now at 2.
        val current = if (index < state.currentIndex) state.currentIndex - 1 else state.currentIndex
        queueState.value = state.copy(tracks = tracks, currentIndex = current)
    }

    /** Stops playback and empties the queue. */
    fun stop() {
        sleepJob?.cancel()
        // Saves before the queue is cleared, because savePosition reads the current track.
        savePosition()
        sink?.stop()
        sinkLoaded = false
        // Only the playback speed survives a stop.
        queueState.value = PlayQueue(speed = queueState.value.speed)
        progressState.value = PlaybackPosition()
    }

    /** Closes the play card and the player. */
    fun dismiss() = stop()

    private fun load(startMs: Long, play: Boolean) {
        val track = queueState.value.currentTrack ?: return
        // The sink is made once and kept. If the factory is not set yet, nothing is kept and the
        // next load tries again.
        val engine = sink ?: AudioPlayback.newSink()?.also {
            it.listener = listener
            sink = it
        }
        if (engine == null) {
            queueState.update { it.copy(isPlaying = false, errorMessage = "Audio cannot be played here.") }
            return
        }
        // The track's own duration is used until the sink reports one through onProgress.
        progressState.value = PlaybackPosition(startMs, track.durationMs)
        engine.load(
            MediaSource(track.id, track.url, track.isHls, track.keyUri?.let(::KeyUri), track.durationMs),
            startMs,
            play,
        )
        sinkLoaded = true
        // The rate is set after every load so that each new source plays at the queue's speed.
        engine.setRate(queueState.value.speed)
    }

    private fun savePosition() {
        val base = baseUrl ?: return
        val key = token ?: return
        val state = queueState.value
        val track = state.currentTrack ?: return
        // The whole queue is saved with the track id, which restore needs to find the index again.
        val position = SavedPosition(track.id, progressState.value.positionMs, state.tracks)
        // Runs in the background; the result of the save is not read.
        scope.launch { api.savePosition(base, key, position) }
    }
}
