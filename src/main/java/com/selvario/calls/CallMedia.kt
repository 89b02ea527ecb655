package com.selvario.calls

/** A STUN/TURN server for a call's connection. */
data class IceServer(
    val urls: List<String>,
    val username: String? = null,
    val password: String? = null,
)

/** One ICE candidate as signaling carries it. */
data class IceCandidate(
    val sdp: String,
    val sdpMid: String?,
    val sdpMLineIndex: Int?,
)

/** A snapshot of a call's connection quality, from the platform's stats. */
data class CallStats(
    val roundTripTime: Double?,
    val jitterMs: Double?,
    val packetsLost: Long,
    val packetsReceived: Long,
    val bytesSent: Long,
    val relay: Boolean?,
    val candidateType: String?,
)

/** A media failure with its [code] ("failed", "no_mic", …) and the platform's message. */
class MediaSegment(val code: String, message: String? = null) : Exception(message ?: code)

/** The events of a call's connection that go back to signaling. */
interface CallListener {
    fun onIceCandidate(candidate: IceCandidate)

    fun onIceConnectionState(state: String)

    fun onIceGatheringComplete()
}

/** The platform side of one audio call: the peer connection, its descriptions, ICE and stats. */
interface AudioPlatform {
    suspend fun createPeerConnection(iceServers: List<IceServer>, relayOnly: Boolean)

    fun updateIceServers(iceServers: List<IceServer>, relayOnly: Boolean)

    suspend fun createOffer(iceRestart: Boolean): String

    suspend fun createAnswer(): String

    suspend fun setLocalDescription(type: String, sdp: String)

    suspend fun setRemoteDescription(type: String, sdp: String)

    suspend fun addIceCandidate(candidate: IceCandidate)

    fun getSignalingState(): String

    fun getLocalSdp(): String?

    fun setAudioEnabled(enabled: Boolean)

    fun setRemoteAudioEnabled(enabled: Boolean)

    fun setMaxBitrate(bitrateKbps: Int)

    suspend fun getStats(): CallStats?

    fun close()
}

/** Where a call's audio goes: a WebRTC session, or nowhere when WebRTC is missing. */
sealed interface CallAudioSink

/** Call audio on [platform]; [deviceLabel] names the microphone in use. */
class CallAudioSession(val platform: AudioPlatform, val deviceLabel: () -> String?) : CallAudioSink

/** No call audio on this machine. */
object NoAudioSink : CallAudioSink
