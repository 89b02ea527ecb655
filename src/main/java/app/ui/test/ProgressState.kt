/*
 * Three progress stages, usable only in this file because the enum is private.
 */
package app.ui.test

private enum class ProgressState { NONE, IN_PROGRESS, COMPLETED }
