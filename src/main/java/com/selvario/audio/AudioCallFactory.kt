package com.selvario.audio

/**
 * Each call builds a new AudioPlayer; nothing is cached or shared.
 */
actual fun createAudioSink(): AudioSink = AudioPlayer()
