/*
 * Shared singleton state: assigning primaryAction or secondaryAction replaces it for all code
 * reading through DashboardCallbacks.
 */
package app.dashboard.component

/**
 * Holds two replaceable actions; both default to no-op functions.
 */
object DashboardCallbacks {
    var primaryAction: () -> Unit = ::defaultPrimaryAction

    var secondaryAction: () -> Unit = ::defaultSecondaryAction

    private fun defaultPrimaryAction() {
    }

    private fun defaultSecondaryAction() {
    }
}
