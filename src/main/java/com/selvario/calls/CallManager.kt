package com.selvario.calls

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/** The platform's call controller: tones, the call window and the audio route. */
interface CallManager {
    val isEnabled: Boolean

    /** True when a microphone can be opened. */
    suspend fun hasMicrophone(): Boolean

    fun getStateFlow(): MutableSharedFlow<CallState>

    val ringState: MutableStateFlow<RingState>

    /** Rings for an incoming [call] until it ends. */
    fun startRinging(call: CallView)

    /** Plays the ringback for an outgoing [call] until it is answered or ends. */
    fun startRingback(call: CallView)

    fun endCall(id: String)

    fun hangUp(id: String, reason: String)

    fun cancelCall(id: String)

    fun setAudioRoute(route: AudioRoute)
}

/** The controller when calls cannot be made here: it rings nothing and has no microphone. */
object NoCallManager : CallManager {
    override val isEnabled: Boolean = false

    override suspend fun hasMicrophone(): Boolean = false

    private val states = MutableSharedFlow<CallState>()
    override fun getStateFlow(): MutableSharedFlow<CallState> = states

    override val ringState: MutableStateFlow<RingState> =
        MutableStateFlow(RingState(AudioRoute.DEFAULT, listOf(AudioRoute.DEFAULT)))

    override fun startRinging(call: CallView) {}

    override fun startRingback(call: CallView) {}

    override fun endCall(id: String) {}

    override fun hangUp(id: String, reason: String) {}

    override fun cancelCall(id: String) {}

    override fun setAudioRoute(route: AudioRoute) {}
}
