/*
 * Binds one document to a callback, giving a zero-argument function a click handler can call.
 */
package app.calendar

import com.selvario.hr.HrDocument

/**
 * Passes [document] to [callback].
 */
internal class DocumentClickAction(
    private val callback: (HrDocument) -> Unit,
    private val document: HrDocument
) : () -> Unit {
    override fun invoke() = callback(document)
}
