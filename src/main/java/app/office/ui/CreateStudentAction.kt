package app.office.ui

import X.aA
import com.selvario.chat.ChatContact
import com.selvario.chat.office.WaStudent

/**
 * Sets the selection to a WaStudent built from the contact's id, name and phone.
 */
private class CreateStudentAction(
    private val contact: ChatContact,
    private val studentHolder: aA<WaStudent?>,
) : () -> Unit {
    override fun invoke() {
        val resultHolder = studentHolder
        resultHolder.value = WaStudent(id = contact.id, name = contact.name, phone = contact.phone)
    }
}
