/*
 * Supplies an AudioPlayer whenever an AudioSink is requested.
 */
package com.selvario.audio

fun createAudioSink(): AudioSink = AudioPlayer()
