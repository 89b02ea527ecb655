/*
 * Sorts the JVM's os.name into a few families; a missing property gives OTHER.
 */
package platform

/** The desktop operating systems the app tells apart. */
enum class OsType { WINDOWS, MAC, LINUX, OTHER }

fun currentOs(): OsType {
    val name = System.getProperty("os.name").orEmpty().lowercase()
    return when {
        name.startsWith("windows") -> OsType.WINDOWS
        // "Mac OS X" lowercases to "mac os x", which matches here.
        name.startsWith("mac") || name.contains("darwin") -> OsType.MAC
        name.contains("linux") -> OsType.LINUX
        else -> OsType.OTHER
    }
}
