package runtime

/** How far the running machine can use the bundled native helpers. */
enum class HardwareClass {
    /** No bundled native helpers for this platform. */
    Generic,

    /** The bundled native helpers can be loaded. */
    NativeCapable,

    /** Native helpers can be loaded, and the machine's size was measured (see RenderTierSelector). */
    NativeProfiled,
}
