package platform

/** The platforms the app's texts and motion tell apart. */
enum class Platform { ANDROID, IOS, LINUX, MACOS, WEB, WINDOWS }

/** The desktop platform this app runs on. */
fun currentPlatform(): Platform = when (currentOs()) {
    OsType.WINDOWS -> Platform.WINDOWS
    OsType.MAC -> Platform.MACOS
    OsType.LINUX, OsType.OTHER -> Platform.LINUX
}
