/*
 * Wraps a webrtc-java peer connection as an AudioPlatform for a single outgoing microphone track.
 * createPeerConnection must run first: it builds the microphone track once and swaps in a fresh
 * connection. The other methods then act on whatever connection the peerConnection field holds,
 * failing, returning null or falling back to defaults when none is there. The SDP steps turn the
 * library's observer callbacks into suspending calls through two shared helpers, while
 * PeerObserver forwards ICE events to the listener only for the connection it was built for.
 * getStats folds the stats report into CallStats, and close tears everything down once, after
 * which createPeerConnection refuses to run.
 */
package com.selvario.calls

import dev.onvoid.webrtc.CreateSessionDescriptionObserver
import dev.onvoid.webrtc.PeerConnectionObserver
import dev.onvoid.webrtc.RTCAnswerOptions
import dev.onvoid.webrtc.RTCBundlePolicy
import dev.onvoid.webrtc.RTCConfiguration
import dev.onvoid.webrtc.RTCIceCandidate
import dev.onvoid.webrtc.RTCIceConnectionState
import dev.onvoid.webrtc.RTCIceGatheringState
import dev.onvoid.webrtc.RTCIceServer
import dev.onvoid.webrtc.RTCIceTransportPolicy
import dev.onvoid.webrtc.RTCOfferOptions
import dev.onvoid.webrtc.RTCPeerConnection
import dev.onvoid.webrtc.RTCRtcpMuxPolicy
import dev.onvoid.webrtc.RTCRtpReceiver
import dev.onvoid.webrtc.RTCRtpSender
import dev.onvoid.webrtc.RTCSdpType
import dev.onvoid.webrtc.RTCSessionDescription
import dev.onvoid.webrtc.RTCStatsCollectorCallback
import dev.onvoid.webrtc.RTCStatsReport
import dev.onvoid.webrtc.RTCStatsType
import dev.onvoid.webrtc.SetSessionDescriptionObserver
import dev.onvoid.webrtc.media.MediaStream
import dev.onvoid.webrtc.media.audio.AudioOptions
import dev.onvoid.webrtc.media.audio.AudioTrack
import dev.onvoid.webrtc.media.audio.AudioTrackSource

import java.net.NetworkInterface
import java.util.Collections

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The [AudioPlatform] implementation, backed by a webrtc-java
 * [`RTCPeerConnection`][dev.onvoid.webrtc.RTCPeerConnection]. It adds the microphone track to a fresh peer
 * connection, drives offer/answer + ICE, and bridges `getStats()` into [CallStats].
 *
 * Callback methods suspend via `suspendCancellableCoroutine`; peer/observer callbacks are relayed
 * through the [listener].
 */
internal class WebRtcPeerCall : AudioPlatform {

    /**
     * Receives ICE candidates, ICE connection state and gathering-complete events from
     * PeerObserver; close sets it to null so later callbacks are dropped.
     */
    var listener: CallListener? = null

    /**
     * The connection every public method acts on; replaced by createPeerConnection and nulled by
     * closePeerConnection, so methods that find it null report no connection or return defaults.
     */
    private var peerConnection: RTCPeerConnection? = null
    private var audioSource: AudioTrackSource? = null
    private var audioTrack: AudioTrack? = null
    /**
     * Holds the sender returned by addTrack for the current connection, read by setMaxBitrate and
     * cleared together with the connection.
     */
    private var senderHolder: SenderHolder? = null
    /**
     * Last value passed to setRemoteAudioEnabled, applied to tracks that arrive later through
     * onAddTrack.
     */
    private var remoteAudioEnabled = true

    /**
     * Volatile so a close on one thread is seen by createPeerConnection on another; once true it
     * never goes back to false.
     */
    @Volatile
    private var closed = false

    /**
     * Create the microphone track (once per adapter) and (re)create the peer connection for
     * [iceServers] / optional relay-only policy. [AudioPlatform.createPeerConnection].
     */
    override suspend fun createPeerConnection(iceServers: List<IceServer>, relayOnly: Boolean) {
        // Rejects reuse after close before any native object is created.
        if (closed) throw MediaSegment("failed", "closed")
        // Failure to obtain the factory is reported as a MediaSegment carrying the cause message
        // rather than escaping as the raw exception.
        val factory = try {
            WebRtcFactory.factory
        } catch (cause: Throwable) {
            throw MediaSegment("failed", cause.message)
        }

        // Mic track once per adapter.
        if (audioTrack == null) {
            // Both a null track and any exception from source or track creation end as a "no_mic"
            // MediaSegment.
            audioTrack = try {
                val options = AudioOptions().apply {
                    echoCancellation = true
                    autoGainControl = true
                    noiseSuppression = true
                    highpassFilter = true
                }
                val source = factory.createAudioSource(options)
                audioSource = source
                factory.createAudioTrack("mic", source)
                    ?: throw MediaSegment("no_mic")
            } catch (segment: MediaSegment) {
                // Rethrown as is so the "no_mic" segment thrown just above is not rewrapped by the
                // generic catch below.
                throw segment
            } catch (cause: Throwable) {
                throw MediaSegment("no_mic", cause.message)
            }
        }

        // The previous connection is closed before the new one is built, so at most one connection
        // is live; the mic track survives and is added again below.
        closePeerConnection()
        // The observer compares against this connection so events of replaced connections are ignored.
        var createdConnection: RTCPeerConnection? = null
        val connection = try {
            factory.createPeerConnection(
                buildConfiguration(iceServers, relayOnly),
                PeerObserver { createdConnection },
            )
        } catch (cause: Throwable) {
            throw MediaSegment("failed", cause.message)
        } ?: throw MediaSegment("failed", "no connection")
        // Assigned before peerConnection so both refer to the same object once it is current;
        // PeerObserver reads this variable lazily through its lambda.
        createdConnection = connection
        peerConnection = connection
        // If addTrack throws, the new connection stays in peerConnection but senderHolder stays
        // null, which setMaxBitrate then treats as a no-op.
        senderHolder = try {
            SenderHolder(connection.addTrack(audioTrack, listOf("call")))
        } catch (cause: Throwable) {
            throw MediaSegment("failed", cause.message)
        }
    }

    /**
     * State is detached before closing so no other method picks up the connection while it shuts
     * down; errors from close are swallowed.
     */
    private fun closePeerConnection() {
        val connection = peerConnection
        peerConnection = null
        senderHolder = null
        runCatching { connection?.close() }
    }

    /**
     * Applies a new configuration to the live connection in place; does nothing without a
     * connection and ignores library errors.
     */
    override fun updateIceServers(iceServers: List<IceServer>, relayOnly: Boolean) {
        runCatching { peerConnection?.configuration = buildConfiguration(iceServers, relayOnly) }
    }

    /**
     * Servers with no URLs are dropped and missing credentials become empty strings, e.g. two
     * servers where one has an empty URL list yield one RTCIceServer. All media share one
     * transport with RTCP multiplexing required, and relayOnly limits ICE to relay candidates.
     */
    private fun buildConfiguration(iceServers: List<IceServer>, relayOnly: Boolean): RTCConfiguration {
        val configuration = RTCConfiguration()
        configuration.iceServers = iceServers
            .filter { it.urls.isNotEmpty() }
            .map { server ->
                RTCIceServer().apply {
                    urls = server.urls.toMutableList()
                    username = server.username ?: ""
                    password = server.password ?: ""
                }
            }
            .toMutableList()
        configuration.bundlePolicy = RTCBundlePolicy.MAX_BUNDLE
        configuration.rtcpMuxPolicy = RTCRtcpMuxPolicy.REQUIRE
        configuration.iceTransportPolicy =
            if (relayOnly) RTCIceTransportPolicy.RELAY else RTCIceTransportPolicy.ALL
        return configuration
    }

    /** Run an SDP-creating WebRTC call and await its onSuccess/onFailure callback. */
    private suspend fun awaitSessionDescription(
        start: (RTCPeerConnection, CreateSessionDescriptionObserver) -> Unit,
    ): String = suspendCancellableCoroutine { continuation ->
        val connection = peerConnection
        // Without a connection the coroutine fails at once instead of suspending with no callback
        // to resume it.
        if (connection == null) {
            continuation.resumeWithException(MediaSegment("failed", "no connection"))
            return@suspendCancellableCoroutine
        }
        try {
            start(
                connection,
                object : CreateSessionDescriptionObserver {
                    override fun onSuccess(description: RTCSessionDescription) {
                        // The isActive checks drop a late or second callback once the continuation
                        // was already resumed or cancelled.
                        if (continuation.isActive) continuation.resume(description.sdp)
                    }

                    override fun onFailure(error: String?) {
                        if (continuation.isActive) continuation.resumeWithException(MediaSegment("failed", error))
                    }
                },
            )
        } catch (cause: Throwable) {
            // A synchronous throw from start is mapped to the same failure an onFailure callback
            // would produce.
            if (continuation.isActive) continuation.resumeWithException(MediaSegment("failed", cause.message))
        }
    }

    /** Run an SDP-applying WebRTC setLocalDescription/setRemoteDescription and await its callback. */
    private suspend fun awaitSetDescription(
        start: (RTCPeerConnection, SetSessionDescriptionObserver) -> Unit,
    ): Unit = suspendCancellableCoroutine { continuation ->
        val connection = peerConnection
        // Same shape as awaitSessionDescription, but resumes with Unit because applying a
        // description yields no value.
        if (connection == null) {
            continuation.resumeWithException(MediaSegment("failed", "no connection"))
            return@suspendCancellableCoroutine
        }
        try {
            start(
                connection,
                object : SetSessionDescriptionObserver {
                    override fun onSuccess() {
                        if (continuation.isActive) continuation.resume(Unit)
                    }

                    override fun onFailure(error: String?) {
                        if (continuation.isActive) continuation.resumeWithException(MediaSegment("failed", error))
                    }
                },
            )
        } catch (cause: Throwable) {
            if (continuation.isActive) continuation.resumeWithException(MediaSegment("failed", cause.message))
        }
    }

    /**
     * Only the exact string "offer" maps to OFFER; every other string, including "OFFER" in upper
     * case, becomes ANSWER.
     */
    private fun parseSdpType(type: String): RTCSdpType =
        if (type == "offer") RTCSdpType.OFFER else RTCSdpType.ANSWER

    /**
     * With iceRestart true the offer requests new ICE credentials, which makes the connection
     * gather candidates again.
     */
    override suspend fun createOffer(iceRestart: Boolean): String =
        awaitSessionDescription { connection, observer -> createOfferWith(iceRestart, connection, observer) }

    override suspend fun createAnswer(): String =
        awaitSessionDescription { connection, observer -> createAnswerWith(connection, observer) }

    override suspend fun setLocalDescription(type: String, sdp: String) =
        awaitSetDescription { connection, observer ->
            connection.setLocalDescription(RTCSessionDescription(parseSdpType(type), sdp), observer)
        }

    override suspend fun setRemoteDescription(type: String, sdp: String) =
        awaitSetDescription { connection, observer ->
            connection.setRemoteDescription(RTCSessionDescription(parseSdpType(type), sdp), observer)
        }

    override suspend fun addIceCandidate(candidate: IceCandidate) {
        // A missing sdpMid becomes "0" and a missing index 0, the first m-line; any failure,
        // including no connection, surfaces as a "candidate" MediaSegment.
        val connection = peerConnection ?: throw MediaSegment("failed", "candidate")
        try {
            connection.addIceCandidate(
                RTCIceCandidate(candidate.sdpMid ?: "0", candidate.sdpMLineIndex ?: 0, candidate.sdp),
            )
        } catch (cause: Throwable) {
            throw MediaSegment("failed", "candidate")
        }
    }

    /**
     * Converts the enum name to the web spelling, e.g. HAVE_LOCAL_OFFER becomes
     * "have-local-offer"; no connection or an error reads as "closed".
     */
    override fun getSignalingState(): String =
        runCatching { peerConnection?.signalingState?.name?.lowercase()?.replace('_', '-') }.getOrNull()
            ?: "closed"

    /**
     * Null when there is no connection, no local description yet, or the read throws.
     */
    override fun getLocalSdp(): String? =
        runCatching { peerConnection?.localDescription?.sdp }.getOrNull()

    /**
     * The same track object is reused by every connection this adapter creates, so the enabled
     * state carries over to the next one.
     */
    override fun setAudioEnabled(enabled: Boolean) {
        runCatching { audioTrack?.setEnabled(enabled) }
    }

    override fun setRemoteAudioEnabled(enabled: Boolean) {
        remoteAudioEnabled = enabled
        // Affects only receivers that already exist; tracks added later pick up remoteAudioEnabled
        // in onAddTrack.
        runCatching { peerConnection?.receivers?.forEach { it.track?.setEnabled(enabled) } }
    }

    /**
     * Converts kbps to bps on the first encoding only, e.g. 32 becomes 32000; the parameters
     * object is written back through the setter to take effect, and no sender or no encodings
     * means nothing happens.
     */
    override fun setMaxBitrate(bitrateKbps: Int) {
        runCatching {
            val sender = senderHolder?.sender ?: return@runCatching
            val parameters = sender.parameters
            val encoding = parameters.encodings?.firstOrNull() ?: return@runCatching
            encoding.maxBitrate = bitrateKbps * 1000
            sender.parameters = parameters
        }
    }

    /**
     * Resolves to null rather than throwing when there is no connection, when the request throws,
     * or when collectStats fails.
     */
    override suspend fun getStats(): CallStats? = suspendCancellableCoroutine { continuation ->
        val connection = peerConnection
        if (connection == null) {
            continuation.resume(null)
            return@suspendCancellableCoroutine
        }
        try {
            connection.getStats(
                RTCStatsCollectorCallback { report ->
                    val stats = runCatching { collectStats(report) }.getOrNull()
                    if (continuation.isActive) continuation.resume(stats)
                },
            )
        } catch (cause: Throwable) {
            if (continuation.isActive) continuation.resume(null)
        }
    }

    /** Fold a WebRTC stats report into the cross-platform [CallStats] shape. */
    private fun collectStats(report: RTCStatsReport): CallStats {
        // Counters default to 0, while RTT, jitter and the candidate fields stay null when the
        // report lacks them.
        var roundTripTime: Double? = null
        var jitterMs: Double? = null
        var packetsLost = 0L
        var packetsReceived = 0L
        var bytesSent = 0L
        var localCandidateId: String? = null

        val all = report.stats
        all.values.forEach { stat ->
            val attributes = stat.attributes
            when (stat.type) {
                RTCStatsType.TRANSPORT -> {
                    // The transport's selected pair id leads to the candidate-pair entry, whose
                    // RTT in seconds is turned into milliseconds, e.g. 0.045 becomes 45.0.
                    val pairId = attributes["selectedCandidatePairId"] as? String
                    val pair = pairId?.let { all[it]?.attributes }
                    if (pair != null) {
                        numberAttribute(pair, "currentRoundTripTime")?.let { roundTripTime = it * 1000 }
                        localCandidateId = pair["localCandidateId"] as? String
                    }
                }
                // Audio is recognised by either the kind or the mediaType attribute; with several
                // audio streams, the last one iterated overwrites the others.
                RTCStatsType.INBOUND_RTP ->
                    if (attributes["kind"] == "audio" || attributes["mediaType"] == "audio") {
                        packetsLost = numberAttribute(attributes, "packetsLost")?.toLong() ?: 0L
                        packetsReceived = numberAttribute(attributes, "packetsReceived")?.toLong() ?: 0L
                        jitterMs = numberAttribute(attributes, "jitter")?.let { it * 1000 }
                    }
                RTCStatsType.OUTBOUND_RTP ->
                    if (attributes["kind"] == "audio" || attributes["mediaType"] == "audio") {
                        bytesSent = numberAttribute(attributes, "bytesSent")?.toLong() ?: 0L
                    }
                else -> Unit
            }
        }
        // The selected pair's local candidate decides relay: "relay" with relayProtocol "tcp"
        // gives relay true and "relay-tcp", a missing protocol gives "relay-udp", "host" gives
        // false and "host", and no selected pair leaves both null.
        val local = localCandidateId?.let { all[it]?.attributes }
        val type = local?.get("candidateType") as? String
        val relay = type?.let { it == "relay" }
        val candidateType = if (type == "relay") {
            "relay-${local?.get("relayProtocol") as? String ?: "udp"}"
        } else {
            type
        }
        return CallStats(
            roundTripTime = roundTripTime,
            jitterMs = jitterMs,
            packetsLost = packetsLost,
            packetsReceived = packetsReceived,
            bytesSent = bytesSent,
            relay = relay,
            candidateType = candidateType,
        )
    }

    /**
     * Accepts any Number subtype; missing or non-numeric values become null.
     */
    private fun numberAttribute(stats: Map<String, Any?>, key: String): Double? =
        (stats[key] as? Number)?.toDouble()

    /**
     * The flag is checked and set first so repeated calls return at once, and the listener is
     * cleared before teardown so no events reach it during close.
     */
    override fun close() {
        if (closed) return
        closed = true
        listener = null
        closePeerConnection()
        runCatching {
            // Errors here are ignored so the fields below are still cleared.
            audioTrack?.setEnabled(false)
            audioTrack?.dispose()
        }
        audioTrack = null
        // webrtc-java 0.14 has no dispose on a track source; it goes with its track.
        audioSource = null
    }

    private fun createOfferWith(
        iceRestart: Boolean,
        connection: RTCPeerConnection,
        observer: CreateSessionDescriptionObserver,
    ) {
        // Offer options carry only the iceRestart flag; answers use default RTCAnswerOptions.
        val options = RTCOfferOptions().apply { this.iceRestart = iceRestart }
        connection.createOffer(options, observer)
    }

    private fun createAnswerWith(connection: RTCPeerConnection, observer: CreateSessionDescriptionObserver) {
        connection.createAnswer(RTCAnswerOptions(), observer)
    }

    /** [PeerConnectionObserver] relaying peer-connection events to the [listener]. */
    private inner class PeerObserver(
        private val connectionProvider: () -> RTCPeerConnection?,
    ) : PeerConnectionObserver {

        /**
         * Identity check that is true only while peerConnection is the exact object this observer
         * was created for, so events from a closed or replaced connection are dropped.
         */
        private fun isCurrentConnection(): Boolean = connectionProvider() === peerConnection

        override fun onIceCandidate(candidate: RTCIceCandidate) {
            if (!isCurrentConnection()) return
            listener?.onIceCandidate(
                IceCandidate(candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex),
            )
        }

        override fun onIceConnectionChange(state: RTCIceConnectionState) {
            if (!isCurrentConnection()) return
            // State names are only lowercased, e.g. CONNECTED becomes "connected", without the
            // hyphen mapping used by getSignalingState.
            listener?.onIceConnectionState(state.name.lowercase())
        }

        override fun onIceGatheringChange(state: RTCIceGatheringState) {
            if (!isCurrentConnection()) return
            // Only the transition to COMPLETE is reported; the other gathering states are ignored.
            if (state == RTCIceGatheringState.COMPLETE) listener?.onIceGatheringComplete()
        }

        override fun onAddTrack(receiver: RTCRtpReceiver, mediaStreams: Array<out MediaStream>) {
            // Incoming tracks take the latest remote-audio setting, and errors from enabling them
            // are ignored.
            runCatching { receiver.track?.setEnabled(remoteAudioEnabled) }
        }
    }

    private class SenderHolder(val sender: RTCRtpSender)

    companion object {
        /** The name of the default microphone, or null when none is found. */
        fun defaultLabel(): String? = runCatching {
            // Null when no default capture device exists or the lookup throws.
            dev.onvoid.webrtc.media.MediaDevices.getDefaultAudioCaptureDevice()?.name
        }.getOrNull()

        /**
         * Classifies the active network as `wifi`, `ethernet` or `unknown` from the interface names;
         * the interface name itself is never returned.
         */
        fun detectNetworkType(): String = runCatching {
            // Only interfaces that are up, not loopback, not virtual and have at least one address
            // count; each is matched as its lowercased display name followed by its system name.
            val names = Collections.list(NetworkInterface.getNetworkInterfaces())
                .filter { it.isUp && !it.isLoopback && !it.isVirtual && it.inetAddresses.hasMoreElements() }
                .map { "${it.displayName} ${it.name}".lowercase() }
            when {
                // Wi-Fi markers are checked before Ethernet ones, so a machine with both kinds
                // active reports "wifi"; any exception yields "unknown".
                names.any { "wi-fi" in it || "wifi" in it || "wlan" in it || "wireless" in it || "airport" in it } ->
                    "wifi"
                // Matches "ethernet", strings that start with "eth", or a word starting with "en"
                // after the space, such as the system name en0.
                names.any { "ethernet" in it || it.startsWith("eth") || " en" in it } -> "ethernet"
                else -> "unknown"
            }
        }.getOrDefault("unknown")
    }
}
