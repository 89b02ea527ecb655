package app.payroll.ui

/**
 * Holds the navigation callbacks.
 *
 * @property onBack      called to go back.
 * @property onNavigate  called with two strings to navigate.
 */
class NavigationHandlers(
    val onBack: () -> Unit,
    val onNavigate: (String, String) -> Unit
)
