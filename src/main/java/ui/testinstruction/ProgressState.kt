/*
 * Marks a test's progress as not started, in progress, or completed.
 */
package ui.testinstruction

internal enum class ProgressState { NONE, IN_PROGRESS, COMPLETED }
