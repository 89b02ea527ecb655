package app.device

import screen.ScreenUtil

/** True when the main window is in the wide (tablet) layout. */
fun isWide(): Boolean = ScreenUtil.isTablet()
