/*
 * Pairs a display label with the web address it opens.
 */
package app.auth.govexam

internal data class GovExamSource(val label: String, val url: String)
