package runtime

/**
 * Facts about the running machine. Native helpers are bundled for macOS (darwin) and Windows
 * (win32-x86-64) only, as the bundled VLC is.
 */
object RuntimeInfo {
    fun hardwareClass(): HardwareClass {
        val os = System.getProperty("os.name").orEmpty().lowercase()
        return if (os.contains("mac") || os.contains("win")) HardwareClass.NativeCapable else HardwareClass.Generic
    }
}
