/*
 * Five settings pages, with NONE as a member rather than a null value.
 */
package app.platform

enum class SettingsPage {
    NONE, SPEED, QUALITY, AUDIO_TRACK, SUBTITLES
}
