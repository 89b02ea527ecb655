package app.payroll.ui

/**
 * Holds the navigation callbacks.
 *
 * @property onBack      called to go back.
 * @property onNavigate  called with the page to open and its argument, if any.
 */
class NavigationHandlers(
    val onBack: () -> Unit,
    val onNavigate: (String, String?) -> Unit
)
