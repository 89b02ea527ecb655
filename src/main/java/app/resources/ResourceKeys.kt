package app.resources

/**
 * Resource keys for type-safe access to resources.
 */
object ResourceKeys {
    /**
     * These objects carry no data; getters take them only as a typed tag.
     */
    object DrawableKey
    object StringKey
    object FontKey
}
