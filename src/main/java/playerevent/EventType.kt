package playerevent

/**
 * The kind of update that the player page reports as ytplayer://<name>?data=<value>.
 */
enum class EventType {
    READY,
    VIDEO_LENGTH,
    ERROR,
    VIDEO_ID,
    PROGRESS,
    STATE_UPDATE,
    VOLUME_CHANGE,
    RATE_UPDATE,
    MUTE_UPDATE,
    PAUSE_CHANGE,
    FULLSCREEN_TOGGLE,
    BACK_ACTION,
    ;

    object EventTypeParser {
        /** The page writes the name in camel case ("videoLength"); an unknown name gives null. */
        fun parse(input: String): EventType? =
            entries.firstOrNull { it.name.replace("_", "").equals(input, ignoreCase = true) }
    }
}
