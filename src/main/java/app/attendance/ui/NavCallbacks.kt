package app.attendance.ui

/** Navigation actions handed to the attendance screens. */
class NavCallbacks(val back: () -> Unit, val go: (String, String?) -> Unit) {
    val onBack: () -> Unit get() = back
    val onGo: (String, String?) -> Unit get() = go

    fun open(page: String, id: String?) = go(page, id)
}
