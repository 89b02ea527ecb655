/*
 * Enumerates four tabs: queue, transcript, chapters and sleep.
 */
package app.audio.ui

internal enum class NowPlayingTab {
    QUEUE,
    TRANSCRIPT,
    CHAPTERS,
    SLEEP,
}
