package com.selvario.calls

import dev.onvoid.webrtc.PeerConnectionFactory
import dev.onvoid.webrtc.media.audio.AudioDeviceModule
import dev.onvoid.webrtc.media.audio.AudioLayer

/**
 * Owns one shared [PeerConnectionFactory]. Check [isNativeAvailable] before using [factory] so callers
 * can fall back to no-op audio when the WebRTC library is missing.
 */
internal object WebRtcFactory {
    @Volatile
    private var created: PeerConnectionFactory? = null

    @Volatile
    private var loadError: Throwable? = null

    /**
     * Evaluated once. Any failure to find or initialize the class gives false rather than an
     * exception.
     */
    val isNativeAvailable: Boolean by lazy {
        runCatching {
            Class.forName("dev.onvoid.webrtc.PeerConnectionFactory")
            true
        }.getOrDefault(false)
    }

    /**
     * Created on first use. Setting the system property `saral.calls.noSoundCard` to `true` uses a dummy
     * audio device. A failed creation is remembered and rethrown on later calls.
     */
    val factory: PeerConnectionFactory
        get() = created ?: synchronized(this) {
            // Checked again under the lock, so concurrent first callers build only one factory.
            created ?: run {
                // A remembered failure is rethrown instead of retrying creation.
                loadError?.let { throw it }
                try {
                    val factory = if (System.getProperty("saral.calls.noSoundCard") == "true") {
                        PeerConnectionFactory(AudioDeviceModule(AudioLayer.kDummyAudio))
                    } else {
                        PeerConnectionFactory()
                    }
                    // Stored only after construction succeeds; the volatile field lets the
                    // unlocked fast path see it.
                    factory.also { created = it }
                } catch (e: Throwable) {
                    loadError = e
                    throw e
                }
            }
        }
}
