/*
 * Connects suspending callers to a player that is driven through observable Compose state. Each
 * command method goes through dispatch, which holds a mutex, publishes the command in lastCommand
 * and suspends until the player side calls resumeContinuation; the command is then cleared. Events
 * from the player enter through handleEvent, which updates the loading flag and the single-value
 * fields, then rebuilds the PlayerState, mostly by copying the current Playing value. Getters read
 * Compose state, so readers in composition see every change.
 */
package playerevent

import androidx.compose.runtime.mutableStateOf
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PlayerController {
    private val mutex = Mutex()
    private val state = mutableStateOf<PlayerState>(PlayerState.Idle)
    /**
     * Starts true, so loading is reported before any event arrives. Error, VideoId, Progress and
     * DurationChanged events clear it, and StateUpdate sets it only while the status is BUFFERING.
     */
    private val isLoading = mutableStateOf(true)

    /**
     * These fields stay null until an event reports the value. They are kept apart from
     * PlayerState, so the last value survives when the state is replaced.
     */
    private val volumeLevel = mutableStateOf<Float?>(null)
    private val playBackRate = mutableStateOf<Float?>(null)
    private val muted = mutableStateOf<Boolean?>(null)
    private val paused = mutableStateOf<Boolean?>(null)
    private val fullScreen = mutableStateOf<Boolean?>(null)
    private val looping = mutableStateOf<Boolean?>(null)

    private val lastCommand = mutableStateOf<PlayerCommand?>(null)
    /**
     * Set only inside dispatch while the mutex is held. It is non-null exactly while a command is
     * waiting to be acknowledged.
     */
    private var pendingContinuation: CancellableContinuation<Unit>? = null

    fun getState() = state.value
    private fun setState(newState: PlayerState) {
        state.value = newState
    }

    fun isLoading() = isLoading.value
    private fun setLoading(loading: Boolean) {
        isLoading.value = loading
    }

    private fun setVolumeLevel(v: Float) {
        volumeLevel.value = v
    }

    private fun setPlayBackRate(r: Float) {
        playBackRate.value = r
    }

    private fun setMuted(m: Boolean) {
        muted.value = m
    }

    private fun setPaused(p: Boolean) {
        paused.value = p
    }

    fun isFullScreen() = fullScreen.value
    private fun setFullScreen(f: Boolean) {
        fullScreen.value = f
    }

    fun isLooping() = looping.value
    private fun setLooping(l: Boolean) {
        looping.value = l
    }


    fun getLastCommand() = lastCommand.value

    fun setLastCommand(command: PlayerCommand?) {
        lastCommand.value = command
    }

    suspend fun loadVideo(id: String) {
        dispatch(PlayerCommand.LoadVideo(id))
    }

    suspend fun play() {
        dispatch(PlayerCommand.Play)
    }

    suspend fun pause() {
        dispatch(PlayerCommand.Pause)
    }

    suspend fun stop() {
        dispatch(PlayerCommand.Stop)
    }

    suspend fun seekTo(time: Duration) {
        dispatch(PlayerCommand.SeekTo(time))
    }

    suspend fun complete() {
        dispatch(PlayerCommand.Mute)
    }

    // v runs from 0 to 1; the command carries a percentage, as VolumeChange reports one.
    suspend fun setVolume(v: Float) {
        // For example, 0.5 becomes 50, and 0.333 becomes 33 after rounding.
        dispatch(PlayerCommand.Volume((v * 100).roundToInt()))
    }

    suspend fun setQuality(q: Int) {
        dispatch(PlayerCommand.Volume(q))
    }


    // Publishes the command and suspends until resumeContinuation() is called; one command at a time.
    private suspend fun dispatch(command: PlayerCommand) = mutex.withLock {
        try {
            // Cancelling the waiting caller also ends this suspension. The finally block still
            // runs, so a cancelled command no longer stays visible in lastCommand.
            suspendCancellableCoroutine { cont ->
                pendingContinuation = cont
                // The continuation is stored before the command is published, so a player that
                // reacts at once already finds something to resume.
                setLastCommand(command)
            }
        } finally {
            setLastCommand(null)
            pendingContinuation = null
        }
    }

    /**
     * Does nothing when no command is waiting. It must be called once per published command, or
     * the dispatching caller and every caller queued on the mutex stay suspended.
     */
    fun resumeContinuation() {
        pendingContinuation?.resume(Unit)
    }

    fun handleEvent(e: PlayerEvent) {
        // Each branch yields the next state. When the current state is not Playing, most events
        // turn it into Failed("Invalid state"), while VideoId and DurationChanged build a fresh
        // Playing instead.
        val newState =
            when (e) {
                is PlayerEvent.ErrorEvent -> {
                    setLoading(false)
                    PlayerState.Failed(e.reason)
                }

                is PlayerEvent.VideoId -> {
                    // An existing Playing keeps all its other fields and only its id is replaced.
                    setLoading(false)
                    (state.value as? PlayerState.Playing)?.copy(videoId = e.id)
                        ?: PlayerState.Playing(e.id)
                }

                is PlayerEvent.VolumeChange -> {
                    setVolumeLevel(e.volume/100)
                    (state.value as? PlayerState.Playing)?.copy(volumeLevel = e.volume/100)
                        ?: PlayerState.Failed("Invalid state")

                }

                is PlayerEvent.RateChange -> {
                    setPlayBackRate(e.rate)
                    (state.value as? PlayerState.Playing)?.copy(playBackRate = e.rate)
                        ?: PlayerState.Failed("Invalid state")
                }

                is PlayerEvent.MuteChange -> {
                    setMuted(e.isMute)
                    (state.value as? PlayerState.Playing)?.copy(isMute = e.isMute)
                        ?: PlayerState.Failed("Invalid state")
                }

                is PlayerEvent.PauseChange -> {
                    setPaused(e.isPause)
                    (state.value as? PlayerState.Playing)?.copy(isPause = e.isPause)
                        ?: PlayerState.Failed("Invalid state")
                }

                is PlayerEvent.FullscreenToggle -> {
                    // Flips the stored flag; starting from null it becomes false, then true on the
                    // next toggle. The copy below reads the value that was just set.
                    setFullScreen(isFullScreen()?.not() ?: false)
                    (state.value as? PlayerState.Playing)?.copy(isFullScreen = isFullScreen())
                        ?: PlayerState.Failed("Invalid state")
                }

                is PlayerEvent.BackAction -> {
                    setLooping(isLooping()?.not() ?: false)
                    (state.value as? PlayerState.Playing)?.copy(backHandler = isLooping())
                        ?: PlayerState.Failed("Invalid state")
                }

                // Ready only says the player can take commands; the state stays as it is.
                PlayerEvent.Ready -> state.value
                is PlayerEvent.StateUpdate -> {
                    // For example, status PLAYING sets isPlaying to true and clears loading, while
                    // BUFFERING sets loading and leaves isPlaying false.
                    setLoading(e.status == PlayerEvent.StateUpdate.PlayerState.BUFFERING)
                    (state.value as? PlayerState.Playing)?.copy(
                        isPlaying = e.status == PlayerEvent.StateUpdate.PlayerState.PLAYING,
                        playbackStatus = e.status
                    ) ?: PlayerState.Failed("Invalid state")
                }

                is PlayerEvent.Progress -> {
                    setLoading(false)
                    (state.value as? PlayerState.Playing)?.copy(
                        currentTime = e.position
                    ) ?: PlayerState.Failed("Invalid state")
                }

                is PlayerEvent.DurationChanged -> {
                    // Without a current Playing, a Playing with an empty id and this duration is
                    // created, and a later VideoId event fills in the id by copying it.
                    setLoading(false)
                    (state.value as? PlayerState.Playing)?.copy(totalDuration = e.duration)
                        ?: PlayerState.Playing("", e.duration)
                }
            }

        setState(newState)
    }
}
