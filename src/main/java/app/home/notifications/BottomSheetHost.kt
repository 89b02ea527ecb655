package app.home.notifications

import com.selvario.models.NotificationTarget
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The one bottom sheet the app shows over its screens (a notification's details), if any. */
class BottomSheetHost {

    private val _sheet = MutableStateFlow<NotificationTarget?>(null)
    val sheet: StateFlow<NotificationTarget?> = _sheet.asStateFlow()

    fun show(target: NotificationTarget) {
        _sheet.value = target
    }

    /** Closes the sheet. */
    fun dismiss() {
        _sheet.value = null
    }

    /** Lets go of the sheet when its screen leaves; nothing stays shown. */
    fun release() {
        dismiss()
    }
}
