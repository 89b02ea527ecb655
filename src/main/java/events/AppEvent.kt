package events

/**
 * What an action event asks its screen to do. CERT_DOWNLOADED and COURSE_COMPLETE are the names
 * the downloads screen's collector gives its two actions: open a downloaded video and open a
 * downloaded PDF (params "title" and "id", the id being the item's path or address).
 */
enum class ActionType {
    CERT_DOWNLOADED, COURSE_COMPLETE,

    /** The payment screen's actions (app.payment.PaymentScreen). */
    OPEN_ESEWA_SHEET, START_ESEWA_PAYMENT, START_APPLE_PURCHASE, SEND_SMS, CALL_PHONE
}

/** One-off events a view model sends to its screen. */
sealed class AppEvent {
    data class Action(val type: ActionType, val params: Map<String, String> = emptyMap()) : AppEvent()
}
