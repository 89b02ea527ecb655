package com.selvario.calls

/**
 * Built on first access only, so the classpath check runs once and every caller gets this same
 * controller.
 */
private val callManager: CallManager by lazy { createController() }

fun getController(): CallManager = callManager

val platformName: String = "desktop"

/** WebRTC-backed call audio, or [NoAudioSink] when the WebRTC library is not on the classpath. */
fun createAudioSink(): CallAudioSink =
    if (WebRtcFactory.isNativeAvailable) CallAudioSession(WebRtcPeerCall(), deviceLabel = { WebRtcPeerCall.defaultLabel() })
    else NoAudioSink

private fun createController(): CallManager =
    if (WebRtcFactory.isNativeAvailable) CallNotifier() else NoCallManager
